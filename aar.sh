#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs copied to target/aar, puts their classes on
# the class path (androidx.test's on the test class path) and makes R and target/resources.ap_.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=() pkgs=
for aar in aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	out=classes
	[[ $aar == aar/androidx.test.* ]] && out=test-classes
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
	[ -d "$dir/res" ] && res+=(-S "$dir/res") && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
	-A ../src/main/assets --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
