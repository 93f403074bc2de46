#!/usr/bin/env bash
# Run by Maven at generate-sources with the target folder as its argument. Unpacks the AARs that
# copy-dependencies put under target/aar/main and target/aar/test, puts their classes into
# target/classes and target/test-classes, and runs Debian's aapt over the app's resources and the
# AARs': R.java for the app and each library package, and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
for side in main test; do
  classes=$target/classes
  [ "$side" = test ] && classes=$target/test-classes
  for file in "$aar/$side"/*.aar; do
    [ -e "$file" ] || continue
    dir=$aar/unpacked/$(basename "$file" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ "$side" = main ]; then
      if [ -d "$dir/res" ]; then
        res_dirs+=(-S "$dir/res")
      fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res_dirs[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.telrebex.unseenmessanger
PROPS
