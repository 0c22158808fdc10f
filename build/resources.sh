#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res for aapt) and makes R
# and the packed resources (resources.ap_) with aapt. Called by the pom: resources.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1; out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/aar-unpacked" "$out/generated-sources/r"
unpack() { # $1 = aar, $2 = classes folder
  local name dir; name=$(basename "$1" .aar); dir="$out/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$1")
    touch "$dir/.done"
  fi
  if [ ! -f "$2/.$name" ]; then
    [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && unzip -qo "$j" -x 'META-INF/*'); done
    touch "$2/.$name"
  fi
}
main_aars=("$out"/aars/main/*.aar)
for a in "${main_aars[@]}"; do [ -f "$a" ] && unpack "$a" "$out/classes"; done
for a in "$out"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$out/aars/main/$(basename "$a")" ] && continue
  unpack "$a" "$out/test-classes"
done
# R: the app's resources first, then each AAR's
pkgs=(); resdirs=(-S "$base/src/main/res")
for a in "${main_aars[@]}"; do
  [ -f "$a" ] || continue
  dir="$out/aar-unpacked/$(basename "$a" .aar)"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
tmp=$(mktemp -d)
aapt package -f -m --auto-add-overlay --no-version-vectors ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$tmp" -F "$out/resources.ap_"
(cd "$tmp" && find . -name R.java) | while read -r f; do
  mkdir -p "$out/generated-sources/r/$(dirname "$f")"
  cmp -s "$tmp/$f" "$out/generated-sources/r/$f" || cp "$tmp/$f" "$out/generated-sources/r/$f"
done
rm -rf "$tmp"
