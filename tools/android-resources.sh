#!/usr/bin/env bash
# Android build step for a Maven build without the Android SDK (run by exec-maven-plugin in generate-sources).
#   bash tools/android-resources.sh <project dir> <build dir>
# Inputs : src/main/AndroidManifest.xml, src/main/res (optional), src/main/assets (optional)
#          <build>/aar/*.aar      AARs of compile/runtime scope   (maven-dependency-plugin copy-dependencies)
#          <build>/aar-all/*.aar  AARs of every scope; those not in aar/ are test-only (androidx.test:monitor, ...)
# Outputs: <build>/classes       <- classes.jar + libs/*.jar of each compile/runtime AAR
#          <build>/test-classes  <- classes.jar + libs/*.jar of each test-only AAR
#          <build>/generated-sources/aapt/**/R.java  R of the app package and of every AAR package with resources
#          <build>/resources.ap_  compiled resources + binary manifest + assets: what Robolectric loads
#          <build>/R.txt          every resource id, for reference
#          <build>/tmp            java.io.tmpdir of the tests
# Needs  : apt-get install -y aapt android-framework-res   (aapt 10.0.0, framework-res.apk = API 29), unzip, sed
set -euo pipefail

proj=$(cd "$1" && pwd)
build=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$proj/src/main/AndroidManifest.xml
res=$proj/src/main/res
assets=$proj/src/main/assets
gen=$build/generated-sources/aapt
apk=$build/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

mkdir -p "$build/tmp"

# aar/ and aar-all/ are emptied by maven-clean-plugin at the start of every build and re-copied, so they hold
# exactly the current dependencies. An exploded AAR with no .aar left means a dependency was removed or changed
# version: its classes are still in classes/, so start over (like mvn clean, minus the download).
for d in "$build"/aar-exploded/*/ "$build"/aar-test-exploded/*/; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  if [ ! -e "$build/aar/$name.aar" ] && [ ! -e "$build/aar-all/$name.aar" ]; then
    echo "aar: $name is no longer a dependency; re-extracting all AARs"
    rm -rf "$build/aar-exploded" "$build/aar-test-exploded" "$build/classes" "$build/test-classes" "$apk"
    break
  fi
done

# explode <dir of .aar files> <dir for exploded AARs> <classes dir> [dir whose AARs are skipped]
explode() {
  local aar name d j stamp
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ -n "${4:-}" ] && [ -e "$4/$name.aar" ]; then continue; fi
    # the stamp sits in the classes dir, so wiping target/classes alone also re-extracts
    stamp=$3/META-INF/aar/$name
    if [ -d "$2/$name" ] && [ -e "$stamp" ] && [ ! "$aar" -nt "$stamp" ]; then continue; fi
    d=$2/$name
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # AARs built by aapt2 declare ids as <id name="x"/>; aapt 1 only knows <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
    rm -f "$3/META-INF/MANIFEST.MF"
    mkdir -p "$(dirname "$stamp")" && touch "$stamp"
  done
}

explode "$build/aar" "$build/aar-exploded" "$build/classes"
explode "$build/aar-all" "$build/aar-test-exploded" "$build/test-classes" "$build/aar"

# Skip aapt when nothing changed since the last APK (directories are inputs too: deleting a file changes its dir)
inputs=("$manifest" "$0")
for p in "$res" "$assets" "$build"/aar/*.aar; do [ -e "$p" ] && inputs+=("$p"); done
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then
  echo "aapt: up to date"
  exit 0
fi

# The app's res goes first: with several -S the first one wins, so the app overrides its libraries.
args=()
[ -d "$res" ] && args+=(-S "$res")
pkgs=()
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
for d in "$build"/aar-exploded/*/; do
  d=${d%/}
  has_res=
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then has_res=1; args+=(-S "$d/res"); fi
  # a library with resources (own or inherited: non-empty R.txt) reads <its package>.R at run time
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
done
[ -d "$assets" ] && args+=(-A "$assets")
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi

tmp=$build/aapt-tmp
rm -rf "$tmp"; mkdir -p "$tmp/gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$FRAMEWORK_RES" "${args[@]}" \
  -J "$tmp/gen" --output-text-symbols "$tmp" -F "$tmp/resources.ap_"

# Replace the R.java files only if they changed, so the compiler plugin sees nothing stale
if ! diff -rq "$tmp/gen" "$gen" >/dev/null 2>&1; then
  rm -rf "$gen"; mkdir -p "$(dirname "$gen")"; mv "$tmp/gen" "$gen"
fi
mv -f "$tmp/R.txt" "$build/R.txt"
mv -f "$tmp/resources.ap_" "$apk"
rm -rf "$tmp"
echo "aapt: $(find "$gen" -name R.java | wc -l) R classes, $apk"
