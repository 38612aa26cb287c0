#!/bin/bash
# Starts the backend here: PostgreSQL (installed when absent), then Parse Server, the local
# replacement of parse.com, on http://localhost:1337/parse in the background (PID in parse-server.pid).
set -e
cd "$(dirname "$0")"
command -v pg_ctlcluster >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql; }
[ -d node_modules ] || npm ci --no-audit --no-fund
service postgresql start
sql() { su postgres -c "psql -tAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
nohup node_modules/.bin/parse-server --port 1337 --mountPath /parse \
	--appId YOUR_PARSE_APPLICATION_ID --clientKey YOUR_PARSE_CLIENT_KEY --masterKey autocar-master-key \
	--databaseURI postgres://parse:parse@localhost:5432/parse --allowClientClassCreation true \
	> parse-server.log 2>&1 &
echo $! > parse-server.pid
for i in $(seq 60); do
	curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
	sleep 1
done
cat parse-server.log
exit 1
