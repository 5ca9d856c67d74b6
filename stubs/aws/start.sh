#!/usr/bin/env bash
# Starts the AWS stand-in (AwsStandIn.java) on 127.0.0.1. First makes its self-signed key store
# and the regions file that points the AWS SDK's elasticbeanstalk, s3 and iot endpoints at it.
# Each region has its own port: us-east-1 on AWS_STANDIN_PORT (default 8443), eu-west-1 on the
# next port. AWS_STANDIN_DIR (default stubs/aws/work): the key store, regions.xml and the S3
# objects go there.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${AWS_STANDIN_PORT:-8443}
dir=${AWS_STANDIN_DIR:-$here/work}
password=standin
mkdir -p "$dir"

if [ ! -f "$dir/standin.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/standin.p12" \
    -storepass "$password" -keypass "$password" >/dev/null 2>&1
fi

listen=()
{
  echo '<XmlResponse><Regions>'
  for region in us-east-1 eu-west-1; do
    echo "  <Region><Name>$region</Name>"
    for service in elasticbeanstalk s3 iot; do
      echo "    <Endpoint><ServiceName>$service</ServiceName><Http>false</Http><Https>true</Https><Hostname>127.0.0.1:$port</Hostname></Endpoint>"
    done
    echo '  </Region>'
    listen+=("$region=$port")
    port=$((port + 1))
  done
  echo '</Regions></XmlResponse>'
} > "$dir/regions.xml"
echo "regions file: $dir/regions.xml"

exec java "$here/AwsStandIn.java" "$dir" "$dir/standin.p12" "$password" "${listen[@]}"
