package sellerio.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LCKey;

/**
 * The report server starts behind its licence check: every request that it serves over its
 * connection (the data files, reports and charts that the clients read) is served by a server
 * that has passed it. No key ships with the project, so the server, set up with the users file
 * of an installation, is refused there with the licence's own error and serves nothing.
 */
class ServerTest {

	@TempDir
	File dir;

	@Test
	void serverIsRefusedAtTheLicenceCheck() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File userdb = new File(dir, "userdb");
		userdb.mkdirs();
		Files.write(new File(userdb, "config.txt").toPath(), ("[port]\n0, 127.0.0.1, localhost\n"
				+ "[webroot]\n.\n[users]\n{user-name encoded-password}\nguest\n[smtp host]\n")
				.getBytes(StandardCharsets.UTF_8));
		String installDir = ServerMessage.getWorkingDirectory();
		boolean useServer = ServerMessage.useServer;
		ServerMessage.setInstallDir(dir.getAbsolutePath());
		try {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> new Server(0, null, "127.0.0.1", false));
			assertNotNull(LCKey.getError());
			assertEquals(LCKey.getError(), e.getMessage());
		} finally {
			ServerMessage.setInstallDir(installDir);
			ServerMessage.useServer = useServer;
		}
	}
}
