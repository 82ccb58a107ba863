#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath wrote
# <build-dir>/aars.txt and test-aars.txt (':'-separated paths of the compile-scope / test-only AARs).
#  1. unzips each AAR; its classes.jar and libs/*.jar go into classes (test-only AARs: test-classes)
#  2. aapt (v1): src/main/res + every AAR's res/ (+ src/main/assets) -> R.java for the app and each library package,
#     and the resource APK that Robolectric loads
#  3. test-classes/com/android/tools/test_config.properties for Robolectric
# usage: android-prep.sh <app-package> <framework-res.apk> <build-dir>
set -euo pipefail
shopt -s inherit_errexit
APP_PKG=$1
FRAMEWORK=$2
T=$3
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

manifest_pkg() { tr '\n' ' ' < "$1" | grep -o '<manifest[^>]*' | grep -o 'package="[^"]*"' | cut -d'"' -f2; }

# unpack <list-file> <unpack-root> <classes-dir>; prints the unpacked AAR dirs
unpack() {
  local aar d j
  for aar in $(tr ':' ' ' < "$1"); do
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$3"; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi; done
    echo "$d"
  done
}

AAR_DIRS=$(unpack "$T/aars.txt" "$T/aars" "$T/classes")
unpack "$T/test-aars.txt" "$T/test-aars" "$T/test-classes" > /dev/null

RES_ARGS=() ; PKGS=()
for d in $AAR_DIRS; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(manifest_pkg "$d/AndroidManifest.xml")")
  fi
done
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

# Several -S: earlier dirs win, --auto-add-overlay lets later dirs add new resources.
# --no-version-vectors keeps vectors in drawable/.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
