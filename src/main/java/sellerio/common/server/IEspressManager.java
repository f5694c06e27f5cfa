package sellerio.common.server;

//Gives access to the Server object
public interface IEspressManager {
	public Server getEspressManager();
}
