#!/bin/sh
# Starts the report server from the project root, once "mvn -B compile" has built it and
# Maven's dependency plugin has written the class path of its libraries to target/cp.txt.
# sellerio.common.server.appl.ServerAppl edits the options of this line.
java -Xmx256M -classpath "target/classes:$(cat target/cp.txt)" sellerio.common.server.Server -monitor:ON
