#!/usr/bin/env bash
# The Android part of the Maven build, run in generate-sources after the AARs are copied to target/aar-files:
# 1. fetches the NativeScript widgets AAR from npm (tns-core-modules-widgets@6.5.10) and unpacks every AAR;
# 2. puts the classes of every AAR on the class path (target/classes);
# 3. links the app's resources with the libraries' ones using Debian's aapt 1 (apt-get install aapt
#    android-framework-res): R classes for the app and every library package, and target/resources.ap_;
# 4. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
app_package=sap.mdkclient
# R packages the project's sources import besides the app's own.
own_packages=com.sap.cloud.mobile.fiori:com.sap.cloud.mobile.fiori.chart:com.sap.cloud.mobile.foundation:com.sap.cloud.mobile.onboarding:com.sap.cloud.mobile.onboarding.qrcodereader.google:com.sap.mdk.client.ui:com.sap.mdk.client.odata

if [ ! -f $t/aar-files/nativescript-widgets.aar ]; then
  mkdir -p $t/npm
  (cd $t/npm && npm pack --silent tns-core-modules-widgets@6.5.10 >/dev/null)
  tar -xzf $t/npm/tns-core-modules-widgets-6.5.10.tgz -C $t/npm package/platforms/android/widgets-release.aar
  cp $t/npm/package/platforms/android/widgets-release.aar $t/aar-files/nativescript-widgets.aar
fi
mkdir -p $t/aars
for file in $t/aar-files/*.aar; do
  aar=$t/aars/$(basename $file .aar)
  [ -d $aar ] || unzip -qo $file -d $aar
done

mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
packages=$own_packages
res_dirs=()
for aar in $t/aars/*/; do
  name=$(basename $aar)
  if [ ! -f $t/aar-res/$name.done ]; then
    for jar in $aar/classes.jar $aar/libs/*.jar; do
      [ -f $jar ] && unzip -qo $jar -d $t/classes
    done
    if [ -d $aar/res ] && [ -n "$(ls -A $aar/res)" ]; then
      rm -rf $t/aar-res/$name && cp -r $aar/res $t/aar-res/$name
      # aapt 1 reads an older resource syntax than these libraries were built with.
      find $t/aar-res/$name -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<macro /d' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g'
      find $t/aar-res/$name -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch $t/aar-res/$name.done
  fi
  [ -d $t/aar-res/$name ] && res_dirs+=(-S $t/aar-res/$name)
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml | head -1)
  # androidx.cardview.R is a source of the project, with its ids pinned in res/values/public.xml.
  [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages=$packages:$package
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $framework -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  --custom-package $app_package --extra-packages $packages \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=$app_package
PROPS
