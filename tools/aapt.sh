#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), then makes R for the
# app and each library, and the resource package that Robolectric loads, with Debian's aapt.
set -euo pipefail
base=$1 out=$2
classes=$out/classes gen=$out/generated-sources/r conf=$out/test-config/com/android/tools
mkdir -p "$classes" "$gen" "$conf"
# R's ids are inlined into every class that reads them: compile the app's classes anew each time.
rm -rf "$out/generated-sources/annotations" "$out/generated-test-sources" "$classes/com/quarelia" "$out/test-classes/com/quarelia" \
	"$classes"/com/bumptech/glide/GeneratedAppGlideModuleImpl* "$classes"/com/bumptech/glide/GeneratedRequestManagerFactory*
res=() pkgs=()
for a in "$out"/aars/*.aar; do
	d=$out/aar/$(basename "$a" .aar)
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -qo "$a" -d "$d"
		[ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$classes"
	fi
	[ ! -d "$d/res" ] || res+=(-S "$d/res")
	[ ! -s "$d/R.txt" ] || pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
	-A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$conf/test_config.properties" <<CONF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.quarelia.sqlitemasterpro2
CONF
