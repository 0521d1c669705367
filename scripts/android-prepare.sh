#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each AAR's classes on the class path,
# links the app's resources with the AARs' res/ through Debian's aapt (R classes and the
# resource package), and writes the config through which Robolectric finds them.
set -euo pipefail
T=target
rm -rf "$T/merged-assets"
mkdir -p "$T/merged-assets" "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  dest="$T/classes"; case $name in monitor-*) dest="$T/test-classes";; esac
  case $name in materialdatetimepicker-*)
    # built against the support library: its references are renamed to the androidx classes
    printf '%s\n' 'rule android.support.v4.content.** androidx.core.content.@1' \
      'rule android.support.v4.util.** androidx.collection.@1' 'rule android.support.v4.view.** androidx.core.view.@1' \
      'rule android.support.v4.widget.** androidx.customview.widget.@1' \
      'rule android.support.v7.widget.** androidx.recyclerview.widget.@1' > "$T/jetify-rules.txt"
    java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process "$T/jetify-rules.txt" "$dir/classes.jar" "$dir/classes-androidx.jar"
    mv "$dir/classes-androidx.jar" "$dir/classes.jar";;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/merged-assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # me.dm7.barcodescanner.* keep the first commit's R classes (fixed ids in values/public.xml)
    case $pkg in me.dm7.barcodescanner.*) ;; *) pkgs+=("$pkg");; esac
  fi
done
# Glide 3.7.0 was built against the support library's fragments: renamed to androidx's
printf '%s\n' 'rule android.support.v4.app.** androidx.fragment.app.@1' > "$T/glide-rules.txt"
java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process "$T/glide-rules.txt" "$T/jars/glide-3.7.0.jar" "$T/glide-androidx.jar"
unzip -q -o "$T/glide-androidx.jar" -d "$T/classes" -x 'META-INF/*'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$T/merged-assets" -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/merged-assets
android_custom_package=principle.suite.three
PROPS
