#!/usr/bin/env bash
# Prepares the Android side of the Maven build; maven-antrun-plugin runs it in generate-sources.
# 1. Fetches React Native 0.59.10, published only inside its npm tarball, and keeps its aar in .rn/.
# 2. Explodes the classes.jar of every aar (copied to target/aars by maven-dependency-plugin) into
#    target/classes, since Maven puts no aar on a class path.
# 3. Compiles the app's manifest and resources with those of the aars that have some, with Debian's
#    aapt, generating R for com.mivanix and for each of those aars' packages.
# 4. Points Robolectric at them through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
RN=react-native-0.59.10
if [ ! -f .rn/$RN.aar ]; then
  mkdir -p .rn
  (cd .rn && npm pack --silent react-native@0.59.10 > /dev/null \
    && tar xzf $RN.tgz --strip-components=7 package/android/com/facebook/react/react-native/0.59.10/$RN.aar \
    && rm $RN.tgz)
fi
cp .rn/$RN.aar $T/aars/com.facebook.react.react-native.aar
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" || true
  unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  if [ -n "$(find "$d/res" -type f 2> /dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mivanix
PROPS
