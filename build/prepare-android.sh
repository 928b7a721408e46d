#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars into what the compilers and Robolectric read:
# each classes.jar unpacked into target/classes (SmartRefreshLayout's jetified first: it is compiled
# against android.support) or, for AARs only the tests use, into target/test-libs, library resources normalized for Debian's aapt, one aapt link writing
# every R class and resources.ap_, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unpacked=$target/aar
if [ ! -f "$unpacked/.done" ]; then
  rm -rf "$unpacked"; mkdir -p "$unpacked" "$target/classes"
  for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$unpacked/$name"
    unzip -q -o "$aar" -d "$unpacked/$name"
    if [ "$name" = refresh-layout-kernel ]; then
      java -cp "$target/jetifier/*" "$base/build/Jetify.java" "$unpacked/$name/classes.jar" "$unpacked/$name/androidx.jar"
      mv "$unpacked/$name/androidx.jar" "$unpacked/$name/classes.jar"
    fi
    for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x META-INF/MANIFEST.MF 2>/dev/null
    done
  done
  for aar in "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$target/aars/$name.aar" ] || unzip -q -o -p "$aar" classes.jar > "$unpacked/$name-test.jar"
    unzip -q -o "$unpacked/$name-test.jar" -d "$target/test-libs" -x META-INF/MANIFEST.MF 2>/dev/null || true
  done
  touch "$unpacked/.done"
fi

args=(); packages=()
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    [ -d "$dir/res-aapt" ] || python3 "$base/build/normalize_res.py" "$dir/res" "$dir/res-aapt"
    args+=(-S "$dir/res-aapt")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
gen=$target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
# Assets go into the resource APK too: Robolectric's binary resource mode opens them from there.
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" "${args[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
  -F "$target/resources.ap_"

# aapt v1 does not know android:lStar (API 31), which normalize_res.py drops; androidx.core still
# reads ColorStateListItem_android_lStar, so it names the index of the library's own lStar.
grep -rl 'int ColorStateListItem_lStar' "$gen" | xargs sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.rendazo.dish.match
PROPS
