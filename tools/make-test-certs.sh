#!/bin/sh
# Makes the test certificates ThreeDSWrapper.EmbeddedCert.testCerts names, as PEM files in src/main/assets:
# for each test directory server (MIR, UP) a self-signed test CA and a DS certificate signed by it.
# The private keys are thrown away. Run from the project root: sh tools/make-test-certs.sh
set -e
out=src/main/assets
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$out"
for ds in MIR UP; do
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 9000 \
    -subj "/CN=$ds Test Root CA" -addext "basicConstraints=critical,CA:true" \
    -addext "keyUsage=critical,keyCertSign,cRLSign" \
    -keyout "$tmp/ca.key" -out "$out/${ds}_CA_Test.cer"
  openssl req -new -newkey rsa:2048 -nodes -subj "/CN=$ds Test Directory Server" \
    -keyout "$tmp/ds.key" -out "$tmp/ds.csr"
  printf 'basicConstraints=critical,CA:false\nkeyUsage=critical,digitalSignature,keyEncipherment\n' > "$tmp/ds.ext"
  openssl x509 -req -sha256 -days 9000 -in "$tmp/ds.csr" -CA "$out/${ds}_CA_Test.cer" -CAkey "$tmp/ca.key" \
    -set_serial 2 -extfile "$tmp/ds.ext" -out "$out/${ds}_DS_Test.cer"
done
