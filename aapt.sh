#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote the paths of all
# AAR dependencies (direct + transitive, all scopes, in Maven's dependency order) to target/aars.txt.
#  1. unzips each AAR to target/aar/<name>/ and extracts its classes.jar (+ libs/*.jar) into
#     target/classes: that puts them on the compile and test class paths (Maven leaves type=aar
#     artifacts off every class path);
#  2. rewrites three aapt2-only idioms in the AARs' res/ so that aapt v1 accepts them;
#  3. runs aapt on src/main/res (+ src/main/assets) and the AARs' res/ (-I framework-res.apk):
#     target/app.ap_ (the compiled resources Robolectric loads, see
#     src/test/resources/com/android/tools/test_config.properties), R.java for the app package and
#     for the applicationId package (same ids); then R.java for each AAR package from its R.txt.
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APPLICATION_ID=com.talnerix.apps.poscayanstar
command -v aapt > /dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "aapt.sh: needs aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2; exit 1; }
IFS=: read -r -a aars < "$T/aars.txt" || true

unzip_to() {  # unzip ARCHIVE DIR: unzip if installed (fast), else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip > /dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

if ! cmp -s "$T/aars.txt" "$T/aar/.done"; then   # AAR set changed (or first build): unpack afresh
  rm -rf "$T/aar" "$T/classes"
  for aar in "${aars[@]}"; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip_to "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
      # values: <id name=".."/> -> <item type="id" ../>; no format= on re-declared android: attrs
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
      # layouts etc.: forward references @id/x -> @+id/x
      find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  done
  rm -f "$T/classes/META-INF/MANIFEST.MF"
  cp "$T/aars.txt" "$T/aar/.done"
fi

res=(-S src/main/res)                 # left-most wins: app, then AARs in dependency order
for aar in "${aars[@]}"; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  --extra-packages "$APPLICATION_ID" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" --output-text-symbols "$T"

# R.java per AAR package, as AGP does it: the symbols listed in the AAR's R.txt with the app's
# final values (aapt's --extra-packages would copy the whole app R into every package).
for aar in "${aars[@]}"; do
  d="$T/aar/$(basename "$aar" .aar)"
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; val[k] = substr($0, 4); next }
    ($2 " " $3) in val { body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) print "  public static final class " t " {\n" body[t] "  }"
          print "}" }' "$T/R.txt" "$d/R.txt" > "$T/generated-sources/r/${pkg//.//}/R.java"
done
