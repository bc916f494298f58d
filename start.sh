#!/usr/bin/env bash
# Starts the app under Robolectric (the Android host here): builds it, then runs the host driver
# mm.host.Start with the stand-in servers. Steps come from the file given, or stdin with "-".
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Djdk.net.hosts.file=target/hosts -Djavax.net.ssl.trustStore=target/tls/trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Dsteps="${1:-}" -cp "target/test-classes:target/classes:$(cat target/test.classpath)" org.junit.runner.JUnitCore mm.host.Start
