package sellerio.ChartAPI;

/**
 * Constants of the chart API.
 */
public interface IMiscConstants {
}
