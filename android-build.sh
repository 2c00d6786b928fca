#!/usr/bin/env bash
# Run by Maven: unpacks the AARs of android-deps.txt into target/classes, compiles resources and R classes.
set -e
T=target; [ -f $T/android.ok ] && exit 0
mkdir -p $T/deps $T/classes $T/gen
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>'
  while read g v as; do for a in $as; do t=aar; [[ $a == *:jar ]] && t=jar a=${a%:jar}
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; done < android-deps.txt
  echo '</dependencies></project>'; } > $T/deps/pom.xml
mvn -q -B -f $T/deps/pom.xml -Dmaven.repo.local="$1" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DoutputDirectory=$PWD/$T/deps/lib
res=() pkgs=
for f in $T/deps/lib/*; do
  if [[ $f == *.jar ]]; then unzip -qo $f -d $T/classes; continue; fi
  d=${f%.aar}; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -s $d/R.txt ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && res+=(-S $d/res)
done
sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $T/deps/lib/*/res/values*/*.xml
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $T/gen --extra-packages ${pkgs#:} -F $T/resources.ap_
rm $T/gen/com/example/coloricam/R.java
javac -d $T/classes $(find $T/gen -name R.java)
touch $T/android.ok
