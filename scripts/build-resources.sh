#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and runs Debian's aapt over the app's and the
# AARs' resources: writes R for the app and each library package, and target/resources.ap_ for
# Robolectric. Arguments: the AARs' classpath (':'-separated), framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
aars="$1" framework="$2"
target=target
rm -rf "$target/aars" "$target/generated-sources/r" "$target/lstar"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
resargs=() packages=()
IFS=':' read -ra list <<<"$aars"
for aar in "${list[@]}"; do
  [ -n "$aar" ] || continue
  dir="$target/aars/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 0.2 reads no <id name="x"/> shorthand inside values.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    resargs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Debian's framework-res (API 29) lacks android:lStar, which androidx.core declares: a tiny second
# framework package supplies it under its real id.
mkdir -p "$target/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' >"$target/lstar/AndroidManifest.xml"
cat >"$target/lstar/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
log="$target/aapt.log"
if ! aapt package -f -x -M "$target/lstar/AndroidManifest.xml" -S "$target/lstar/res" \
    -F "$target/lstar/lstar.apk" >"$log" 2>&1 ||
   ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" -I "$target/lstar/lstar.apk" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" >>"$log" 2>&1; then
  grep -v 'is beyond type entryCount' "$log" >&2
  exit 1
fi
