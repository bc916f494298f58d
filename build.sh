#!/usr/bin/env bash
# Build step run by Maven (generate-sources): AAR classes, R classes and the resource apk (Debian's aapt),
# Robolectric's test_config.properties, the engine stand-in libamm.so (gcc) and the TLS setting for the stand-in servers.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-config/com/android/tools $t/native $t/tls

# AARs: classes into target/classes, res dirs and packages for aapt
res_args=() pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then unzip -qo "$a" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# test-only AARs (Robolectric's androidx.test ones): classes for the tests
mkdir -p $t/test-classes
for a in $t/test-aars/*.aar; do
  if [ -f "$a" ]; then unzip -qo "$a" classes.jar -d "${a%.aar}" && unzip -qo "${a%.aar}/classes.jar" -d $t/test-classes; fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/test-config/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brimedor.mapamap
EOF

# engine stand-in
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
if [ -f stubs/engine/amm.c ]; then
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/libamm.so stubs/engine/*.c
fi

# the hosts the code names, pointed at this machine, and a TLS key for them
printf '127.0.0.1 mojemapy.mapamap.pl downloads.example play.google.com localhost\n' > $t/hosts
if [ ! -f $t/tls/server.jks ]; then
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext SAN=dns:mojemapy.mapamap.pl,dns:downloads.example,dns:play.google.com,dns:localhost \
    -keystore $t/tls/server.jks -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stand-in -keystore $t/tls/server.jks -storepass changeit -file $t/tls/stand-in.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stand-in -file $t/tls/stand-in.cer -keystore $t/tls/trust.jks -storepass changeit >/dev/null 2>&1
fi
