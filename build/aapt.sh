#!/usr/bin/env bash
# Android's part of the build, which Maven has no plugin for here:
#  - each AAR's classes.jar is expanded into target/classes (test-only AARs into target/test-classes),
#  - Debian's aapt links the app's res with the AARs' res into target/app-res.apk and writes R.java,
#  - Robolectric is told where the manifest and the resource apk are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar-x" && mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

resdirs=()
packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  case "$aar" in
    */test/*) [ -e "$t/aar/main/$name.aar" ] && continue; out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  x=$t/aar-x/$name
  unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$x/res" ]; then
    # aapt v1 rejects <id name="x"/> in values files
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    resdirs+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/app-res.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app-res.apk
android_custom_package=com.ralnemex.atelwifi
PROPS
