#!/usr/bin/env bash
# Android build steps that plain Maven lacks, run in generate-sources:
#  1. unpack each AAR that Maven resolved (target/aar-main.txt, target/aar-test.txt, in Maven's
#     order) and put its classes.jar and libs/*.jar into target/classes (test-only AARs into
#     target/test-classes), so that javac, kotlinc and surefire see them;
#  2. compile src/main/res and the AARs' res with Debian's aapt against the framework, writing
#     R for com.glide.io and for each library package (target/generated-sources/r) and the
#     resource apk that Robolectric reads (target/aapt/resources.ap_).
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
# Packages whose R is a first-commit file, and packages the code names fully qualified.
own_r='^(androidx\.lifecycle\.runtime|androidx\.lifecycle\.viewmodel\.savedstate)$'
extra=(com.rcimobility.engie.carsharing fr.pelderio.sop.vk)

mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aapt"
list() { [[ -s "$1" ]] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main=$(list "$target/aar-main.txt")
test=$(list "$target/aar-test.txt")

res_dirs=()
# An AAR is unpacked again when this script (and so its fix-ups) changes.
stamp=$(md5sum "$0" | cut -d' ' -f1)
unpack() { # aar, classes dir
  local aar=$1 dir="$target/aars/$(basename "$1" .aar)"
  if [[ "$(cat "$dir/.done" 2>/dev/null)" != "$stamp" ]]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 wants <item type="id"> where newer AARs write <id>, framework attrs without a format,
    # and an id defined where a layout names it first (material 1.4.0's @id/ forward references).
    [[ -d "$dir/res" ]] && find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    [[ -d "$dir/res" ]] && find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    echo "$stamp" > "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f "$jar" ]] && unzip -qo "$jar" -d "$2"
  done
  [[ "$2" == "$target/classes" ]] || return 0
  [[ -d "$dir/res" ]] && res_dirs+=(-S "$dir/res")
  if [[ -s "$dir/R.txt" ]]; then
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -n "$pkg" && ! "$pkg" =~ $own_r ]] && extra+=("$pkg")
  fi
  return 0
}
for aar in $main; do unpack "$aar" "$target/classes"; done
for aar in $test; do
  grep -qxF "$aar" <<<"$main" || unpack "$aar" "$target/test-classes"
done

# Data-binding layouts (src/main/databinding-layouts): strip <layout>/<data> and tag the root
# "layout/<name>_0", as the Android Gradle plugin does, into a res dir read before src/main/res.
db="$target/generated-res/databinding"
rm -rf "$db" && mkdir -p "$db"
for src in "$base"/src/main/databinding-layouts/*/*.xml; do
  [[ -f "$src" ]] || continue
  dir=$(basename "$(dirname "$src")") name=$(basename "$src" .xml)
  mkdir -p "$db/$dir"
  perl -0777 -pe 's#<layout\s([^>]*)>##s and $ns = $1; s#</layout>\s*##; s#<data\s*/>|<data>.*?</data>##s;
    s#<(?!\?)([\w.]+)#<$1 $ns android:tag="layout/'"$name"'_0"#' "$src" > "$db/$dir/$name.xml"
done
app_res=(-S "$db")
[[ -d "$base/src/main/res" ]] && app_res+=(-S "$base/src/main/res")
[[ -d "$base/src/main/assets" ]] && app_res+=(-A "$base/src/main/assets")  # the fonts the screens load by path
pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${app_res[@]}" "${res_dirs[@]}" --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
