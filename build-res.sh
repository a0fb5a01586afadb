#!/bin/bash
# Called by Maven (generate-sources) with the build directory: unpacks each AAR that
# dependency:copy-dependencies put in <build>/aar, puts its classes on the class path
# (<build>/classes) and links the app's resources with the AARs' resources into R classes
# and <build>/resources.ap_, which Robolectric reads.
set -e
out=${1:-target}
work=$out/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $framework ] \
  || { echo "needs aapt and android-framework-res (apt-get install -y aapt android-framework-res)"; exit 1; }
mkdir -p $work $out/classes $out/generated-sources/r
res_args=()
packages=()
for aar in $out/aar/*.aar; do
  name=$(basename $aar .aar)
  dir=$work/$name
  if [ ! -d $dir ] || [ $aar -nt $dir ]; then
    rm -rf $dir && mkdir -p $dir && unzip -q -o $aar -d $dir
  fi
  [ -f $dir/classes.jar ] && unzip -q -o $dir/classes.jar -d $out/classes -x 'META-INF/*'
  if [ -d $dir/res ] && [ -n "$(ls -A $dir/res)" ]; then
    res_args+=(-S $dir/res)
    packages+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2))
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $framework -J $out/generated-sources/r --extra-packages "$extra" \
  -F $out/resources.ap_
