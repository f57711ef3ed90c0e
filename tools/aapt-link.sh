#!/usr/bin/env bash
# Links the app's resources with Debian's aapt and puts the unpacked AARs on the class paths.
# Called by Maven (pom.xml, generate-sources) after maven-dependency-plugin has unpacked
# every AAR into target/aars/{main,test}/; each is unpacked here into a folder of its own.
#   $1 = project dir, $2 = build dir (target)
set -euo pipefail
base="$1"; target="$2"
aars="$target/aars"
gen="$target/generated-sources/aapt"
libres="$target/aar-res"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$gen" "$libres"

for a in "$aars"/*/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
done

# AAR classes (classes.jar and libs/*.jar): main ones on the main class path, test ones on the test class path
put_classes() { # $1 = aar folder, $2 = class output
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  return 0
}
put_classes "$aars/main" "$target/classes"
put_classes "$aars/test" "$target/test-classes"

# Library resources: aapt (v1) reads no <id name=".."/> (aapt2 syntax), so such files are copied
# with the <item type="id"> form that aapt reads. The android.support libraries' resources are
# those of their androidx successors, whose attrs clash with them: only androidx's are linked,
# and the android.support packages get R classes over them.
args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/main/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$pkg" != android.support.* ]]; then
    rm -rf "$libres/$name"; cp -r "$d/res" "$libres/$name"
    grep -rl '<id name=' "$libres/$name" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
    args+=(-S "$libres/$name")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.obtabex.etchetag' | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# the app's Manifest class stands in src/main/java (Manifest.java): build that copy only
rm -f "$gen/com/obtabex/etchetag/Manifest.java"

# Three library R classes also stand in src/main/java (first commit, with other ids); pom.xml keeps
# those copies out of the compiler, whose excludes apply to every source root, so aapt's copies
# are compiled here.
javac -nowarn -d "$target/classes" "$gen/androidx/cardview/R.java" \
  "$gen/androidx/lifecycle/runtime/R.java" "$gen/androidx/lifecycle/viewmodel/savedstate/R.java"

# Robolectric finds the manifest, resources and assets through this file on the test class path
mkdir -p "$target/test-classes/com/android/tools"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.obtabex.etchetag"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
