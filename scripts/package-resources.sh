#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aar-files, puts their classes in TARGET/classes,
# and makes R.java and resources.ap_ with Debian's aapt (linked against API 29's framework-res.apk).
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes"
res=() pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
