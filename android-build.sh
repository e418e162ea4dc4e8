#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; the poms call it from a module's folder.
#   android-build.sh unzip        (android-libs) unzips every AAR that maven-dependency-plugin
#       copied to target/aar: their classes.jar and libs/*.jar into target/classes, the whole AAR
#       into target/aar-unpacked/<name> for the apps' aapt.
#   android-build.sh aapt PACKAGE (each app) links src/main/res with the AARs' res/ through
#       Debian's aapt into target/resources.ap_, writes R.java for the app and for each library
#       package, and writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
case $1 in
unzip)
  rm -rf target/aar-unpacked && mkdir -p target/aar-unpacked target/classes
  for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
  done
  ;;
aapt)
  package=$2
  rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r target/assets
  args=(-S src/main/res)
  packages=()
  for dir in ../android-libs/target/aar-unpacked/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$extra" -F target/resources.ap_
  mkdir -p target/test-classes/com/android/tools
  cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/target/assets
android_custom_package=$package
PROPS
  ;;
esac
