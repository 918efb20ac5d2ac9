#!/usr/bin/env bash
# Links the module's res/ and manifest with the AARs' res/ by aapt v1: R.java for the app and each
# library package, resources.ap_ and Robolectric's test_config.properties.
# Usage: aapt_build.sh MODULE_DIR DEPS_DIR MAIN_DIR
set -euo pipefail
module=$(cd "$1" && pwd); deps=$(cd "$2" && pwd); main=$(cd "$3" && pwd)
gen="$module/target/generated-sources/r"; apk="$module/target/android/resources.ap_"
cfg="$module/target/generated-test-resources/com/android/tools"
stamp="$module/target/android/stamp"
sum=$( { find "$main/res" -type f -exec sha1sum {} + | sort; sha1sum "$main/AndroidManifest.xml" "$deps/stamp" "$0"; } | sha1sum)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -f "$apk" ]; then echo "aapt: up to date"; exit 0; fi
rm -rf "$gen" "$(dirname "$apk")"; mkdir -p "$gen" "$(dirname "$apk")" "$cfg"
mapfile -t libres < "$deps/aapt-args.txt"
aapt package -f -m --auto-add-overlay --max-res-version 30 \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$(cat "$deps/packages.txt")" -F "$apk"
# Javadoc makes the R files four times larger; the lStar placeholder takes the field name core reads.
find "$gen" -name R.java -exec perl -0pi -e 's!/\*\*.*?\*/!!gs; s/_android_lStar_compat/_android_lStar/g' {} +
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.weldabex.gamesdk
CFG
echo "$sum" > "$stamp"
