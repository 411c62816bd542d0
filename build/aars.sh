#!/usr/bin/env bash
# Makes the AARs usable by Maven and Robolectric (called by pom.xml at generate-sources):
# unpacks each AAR of target/aars, puts its classes (and its libs/*.jar) into target/classes,
# runs Debian's aapt over src/main/res and the AARs' res to write R for every R package the
# code imports and the resource apk Robolectric reads, and writes Robolectric's test_config.
set -euo pipefail
out=${1:-target}
top=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
# R packages that the code imports, besides the app's own and the AARs'
rpackages="com.melnodex.opera:com.melnodex.local:com.melnodex.lib:com.melnodex.componentbase:com.melnodex.duonewslib:com.gallavia.ksing:com.kwad.sdk:com.tencent.qcloud.tim.uikit:com.youku.oneplayer.core"

mkdir -p "$out/classes" "$out/aar-x" "$out/generated-sources/r" "$out/empty-sourcepath" \
         "$out/generated-test-resources/com/android/tools"
res=()
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$out/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && rpackages="$rpackages:$pkg"
  fi
done

assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$out/generated-sources/r" --extra-packages "$rpackages" \
  -F "$out/resources.ap_"

cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.melnodex.oldboy
PROPS
