#!/usr/bin/env bash
# Usage: android-res.sh <basedir> <buildDir>
# 1. unpacks every AAR copied by maven-dependency-plugin into <buildDir>/aar/<name>/,
#    and their classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs)
#    or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
# 2. compiles src/main/res + every AAR's res with Debian's aapt into
#    <buildDir>/generated-sources/r/**/R.java (app package + every AAR package)
#    <buildDir>/android/resources.ap_ (binary resources apk for Robolectric)
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk

explode() { # <dir of .aar files> <unpack root> <classes dir>
  local src=$1 root=$2 classes=$3 f d j
  mkdir -p "$root" "$classes"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d=$root/$(basename "$f" .aar)
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
      # aapt2-only syntax that Debian's aapt (aapt1) rejects: <id name="x"/> -> <item type="id" name="x"/>
      if [ -d "$d/res" ]; then
        # and a format given again to a framework attribute (<attr format=".." name="android:x"/>)
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      fi
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # keep META-INF (*.kotlin_module files are needed by kotlinc for top-level/extension functions)
      if [ -f "$j" ]; then (cd "$classes" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); fi
    done
  done
}
explode "$out/aar-files" "$out/aar" "$out/classes"
explode "$out/aar-test-files" "$out/aar-test" "$out/test-classes"

mkdir -p "$out/android"
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an R class is only needed for AARs whose code references resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
pkgs+=(ak ak.common ak.main)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$out/generated-sources/r" \
  -F "$out/android/resources.ap_"
{ set +x; } 2>/dev/null
