package sellerio.util;

/**
 * The constants of the chart API's column mapping and image maps, shared by QbChart and the
 * server's chart creation.
 */
public interface IMapConstants {
}
