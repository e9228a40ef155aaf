#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class path
# (main ones in target/classes, test-only ones in target/test-classes), then makes
# R for the app, com.torveria.lzclib and every library package, and the resources
# apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/aapt"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
pkgs=com.torveria.lzclib
res=()
assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for scope in main test; do
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    d=$t/aar-x/$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      [ -d "$d/assets" ] && assets+=(-A "$d/assets")
      pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
# The app's own Manifest.java holds the permission constant aapt writes; keep that one.
rm -f "$t/generated-sources/aapt/com/torveria/torveria_teacher/Manifest.java"
