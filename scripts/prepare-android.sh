#!/usr/bin/env bash
# Build step (phase generate-sources): puts the AARs' classes on the class path, links the app's and the
# libraries' resources with Debian's aapt and compiles the R classes, so that kotlinc and javac see them.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/r-src"

unpack() { # $1 aar, $2 destination of its classes
  local name d j
  name=$(basename "$1" .aar); d="$T/aar/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$1" -d "$d"
    # Debian's aapt predates two constructs of newer libraries: bare <id name=…/> in values, and format= on
    # android: attributes inside a declare-styleable. Rewrite them in the unpacked copy.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g'
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/versions/*' 'module-info.class' || true
  done
}

res=(-S "$B/src/main/res"); pkgs=()
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  d="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# R packages the app's code imports, besides the manifest's own.
F=com.solnotor.lorlalia.fninefitnesstraining
app_pkgs=($F.meet $F.myprogress $F.outdoor $F.services $F.vod app.facilitycode loginsdk)
extra=$(printf '%s\n' "${app_pkgs[@]}" "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
rm -rf "$T/r-src"; mkdir -p "$T/r-src"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/r-src" -F "$T/app.ap_" "${assets[@]}"
find "$T/r-src" -name '*.java' > "$T/r-src.list"
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$T/r-src.list"
