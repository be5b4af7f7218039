#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the class paths and links all Android resources with
# Debian's aapt into target/app.apk and R.java, for Robolectric and the compilers.
set -euo pipefail
pkg=$1 t=target
rm -rf $t/aar && mkdir -p $t/aar/ids/values $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
dirs=(src/main/res) pkgs=()
for a in $(tr ':' ' ' < $t/aars-test.txt); do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$t/test-classes
  grep -q "$a" $t/aars-main.txt && out=$t/classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ "$out" = $t/classes ] && [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" \(name="android:\)|<attr \1|g' {} +
    dirs+=("$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -f $t/test-classes/META-INF/*.kotlin_module # newer than this Kotlin reads; no test calls their functions
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "${dirs[@]}" | sed 's/.*id\///' | sort -u | sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'; } > $t/aar/ids/values/ids.xml
res=() && for d in "${dirs[@]}" $t/aar/ids; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$t/app.apk" "$PWD/src/main/AndroidManifest.xml" "$pkg" > $t/test-classes/com/android/tools/test_config.properties
