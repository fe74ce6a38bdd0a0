#!/usr/bin/env bash
# Makes R.java for the app (com.braranor.baba), the in-tree SDKs and each AAR, and target/resources.ap_,
# from src/main/res and the res/ folders of the unzipped AARs. Called by the pom at generate-sources.
# Usage: tools/aapt.sh <aar dir> <build dir>
set -eu
aar=$1; out=$2
args=(); pkgs="com.nordeno.android.sdk:com.elvirio:com.norlanex.mdt"
for d in "$aar"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  case "$d" in *.t) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -S src/main/res "${args[@]}" --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The project holds com.braranor.baba.Manifest (the permission names) itself: build that copy only.
rm -f "$out/generated-sources/r/com/braranor/baba/Manifest.java"
