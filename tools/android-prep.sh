#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml).
# Usage: android-prep.sh BASEDIR BUILDDIR
#  1. unzips each AAR copied by maven-dependency-plugin (target/aar/{main,test}/*.aar)
#     into target/aar/x/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test AARs);
#  2. runs aapt: R.java for com.ue.jsyc, com.ue.oa, com.mitara.appcan and every AAR package,
#     into target/generated-sources/r, and the binary resources into target/resources.ap_;
#  3. copies src/main/assets into target/assets.
set -euo pipefail
base=$(cd "$1" && pwd)
build=$2
mkdir -p "$build"
build=$(cd "$build" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

x=$build/aar/x
rm -rf "$x"
extract() {  # extract AAR $1 into $x/<name>, its classes into $2
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d=$x/$name
  mkdir -p "$d/classes" "$dest"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$d/classes" && jar xf "$j")
  done
  rm -rf "$d/classes/META-INF"
  cp -a "$d/classes/." "$dest/"
}
shopt -s nullglob
for aar in "$build"/aar/main/*.aar; do extract "$aar" "$build/classes"; done
for aar in "$build"/aar/test/*.aar; do extract "$aar" "$build/test-classes"; done

assets=$build/assets
rm -rf "$assets"
mkdir -p "$assets"
cp -a "$base/src/main/assets/." "$assets/"

gen=$build/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$framework"
      -J "$gen"
      -F "$build/resources.ap_"
      -A "$assets"
      -S "$base/src/main/res")
pkgs=(com.ue.oa com.mitara.appcan)
for aar in "$build"/aar/main/*.aar; do
  d=$x/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
echo "aapt ${args[*]}" > "$build/aapt-command.txt"
aapt "${args[@]}"
