#!/usr/bin/env bash
# Makes R.java and the resources apk with Debian's aapt, from src/main/res and the res of every AAR
# that maven-dependency-plugin copied under target/aar (and target/aar-test), then writes the
# test_config.properties through which Robolectric finds them.
#   usage: tools/aapt-res.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
out=$target/res-out
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out"

# AARs whose resources aapt 1 can't read (macros, fonts in values, navigation graphs) and that
# the SDK's screens don't show: their R classes come from their R.txt, so their code loads
rtxt_only="com.google.android.material com.google.android.libraries.places com.amplifyframework.core"
packages=(); resdirs=()
for aar in "$target"/aar/*/*.aar; do
  dir=$(dirname "$aar")/x
  mkdir -p "$dir"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || continue
  case " $rtxt_only " in
    *" $pkg "*) python3 "$base/tools/rtxt-to-r.py" "$pkg" "$dir/R.txt" "$gen"; continue ;;
  esac
  packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  # Debian's aapt is aapt 1 with the API 29 framework: drop newer-platform folders, write aapt 2's
  # <id> short form as <item type="id">, and list a declare-styleable attribute once
  find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*(-v3[0-9]|/navigation.*)$' -exec rm -rf {} +
  python3 "$base/tools/rtxt-to-r.py" --fix-values "$dir/res"
  resdirs+=(-S "$dir/res")
done

# the manifest as the host app merges it: the SDK is the application here
sed 's/\${applicationId}/com.ralratra.sdui/g' "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.ralratra.sdui | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$out/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  ${extra:+--extra-packages "$extra"} -A "$base/src/main/assets" \
  -I "$framework" -F "$out/resources.ap_"

conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ralratra.sdui
PROPS
