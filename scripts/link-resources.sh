#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, links their resources with the app's through Debian's aapt (writing every R),
# and tells Robolectric where the packaged resources are.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    # aapt 1 rejects <id name="x"/> in library values
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    touch "$dir"
  fi
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "../../$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$target/classes/META-INF"
# the test runner's own AARs (androidx.test) go on the test class path only
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  tmp=$(mktemp -d); (cd "$tmp" && jar xf "$(cd - >/dev/null; realpath "$aar")" classes.jar)
  (cd "$target/test-classes" && jar xf "$tmp/classes.jar"); rm -rf "$tmp" "$target/test-classes/META-INF"
done
extra=$(IFS=:; echo "${packages[*]}:app.calendar:res")
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay --custom-package com.valdarex.hlc \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra" \
  > "$target/aapt.log" 2>&1 || { grep -v -i warning "$target/aapt.log" >&2; exit 1; }
root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.valdarex.hlc
PROPS
