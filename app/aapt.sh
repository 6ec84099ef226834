#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt: R sources for the app and for each AAR library with
# resources, and the resources apk that Robolectric reads. R.id is pinned to the numbers in R$id.java.
set -euo pipefail
main=$1 out=$2
rm -rf "$out/aar-res" "$out/pinned-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/pinned-res/values" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
  d="$out/aar-res/$(basename "$aar" .aar)"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$d" >/dev/null || [ $? -eq 11 ]   # 11: no res/ in it
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
ids=$(grep -oE 'int [A-Za-z0-9_]+ = [0-9]+' "$main/java/com/milevia/dailyebasket/R\$id.java" | awk '{print $2, $4}')
{
  echo '<resources>'
  while read -r name value; do
    printf '<item type="id" name="%s"/><public type="id" name="%s" id="0x%08x"/>\n' "$name" "$name" "$value"
  done <<< "$ids"
  echo '</resources>'
} > "$out/pinned-res/values/ids.xml"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$main/res" -S "$out/pinned-res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
# Every id of R$id.java must keep its number in the generated R.id.
r="$out/generated-sources/r/com/milevia/dailyebasket/R.java"
bad=$(while read -r name value; do
  grep -qE "int $name=$(printf '0x%08x' "$value");" "$r" || echo "$name"
done <<< "$ids")
[ -z "$bad" ] || { echo "R.id differs from R\$id.java for: $bad"; exit 1; }
