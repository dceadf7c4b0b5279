#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, makes their resources readable by Debian's aapt (v1),
# and runs aapt: R sources for the app and every library package, and the resource apk that
# Robolectric loads. Called by the pom (generate-sources) as: resources.sh TARGET FRAMEWORK_RES
set -euo pipefail
target=$1
framework=$2
aar=$target/aar
mkdir -p "$aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/ids/values"

unpack() { # AAR, directory for its classes
  local name dir
  name=$(basename "$1" .aar)
  dir=$aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    rm -rf "$dir"/res/*-v3?
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
        s{<dimen name="([^"]*)">(-?[0-9.]+)%</dimen>}{<item name="$1" type="dimen" format="fraction">$2%</item>}g;'
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}

res_args=()
res_dirs=()
packages=()
{ tr ':' '\n' < "$target/aars-main.txt"; echo; } | grep . > "$target/aars-main.lst"
while read -r f; do
  unpack "$f" "$target/classes"
  dir=$aar/$(basename "$f" .aar)
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); res_dirs+=("$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < "$target/aars-main.lst"
{ tr ':' '\n' < "$target/aars-test.txt"; echo; } | grep . | grep -vxF -f "$target/aars-main.lst" \
  | while read -r f; do unpack "$f" "$target/test-classes"; done

# aapt v1 can't resolve a forward @id: declare every id that a layout names.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  find src/main/res "${res_dirs[@]}" -path '*/layout*' -name '*.xml' -print0 2>/dev/null \
    | xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_]+' | sed 's/.*\///' | sort -u \
    | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$target/ids/values/ids.xml"

mkdir -p src/main/assets
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -S "$target/ids" \
  -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
