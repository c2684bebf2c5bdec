#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# Jetifier turns FloatingSearchView and its animator library from android.support into androidx,
# every AAR's classes.jar is unpacked onto the class path, and Debian's aapt2 links the resources
# into R.java and target/resources.ap_, the package that Robolectric loads.
# Argument: the class path of jetifier-processor.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/res && mkdir -p $t/res $t/generated-sources/r $t/classes $t/test-classes

java -cp "$1" build/Jetify.java $t/aar/floatingsearchview-*.aar $t/aar/viewpropertyobjectanimator-*.aar

for aar in $t/test-aar/*.aar; do unzip -qo "$aar" classes.jar -d $t/res/test && unzip -qo $t/res/test/classes.jar -d $t/test-classes; done

libraries=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/res/$name
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d $t/classes
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    # appcompat's resources win over the other libraries' (the last -R wins)
    case $name in appcompat-[0-9]*) ;; *) libraries+=(-R "$dir.zip") ;; esac
  fi
done
aapt2 compile --dir src/main/res -o $t/res/app.zip
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  --java $t/generated-sources/r -o $t/resources.ap_ \
  "${libraries[@]}" -R $t/res/appcompat-[0-9]*.zip -R $t/res/app.zip
