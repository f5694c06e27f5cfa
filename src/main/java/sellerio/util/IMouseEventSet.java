/*
 * Declares, for each viewer action, an int modifier and an int click count. The actions are drag,
 * resize, canvas resize, forward link, back link, zoom and undo zoom, and every one except undo
 * zoom also has an on/off switch. Each action's settings are set independently of the others.
 */
package sellerio.util;

/**
 * Which mouse actions the chart viewer reacts to, with their modifiers and click counts.
 */
public interface IMouseEventSet {
	boolean isDragEnabled();
	void setDragEnabled(boolean b);
	int getDragModifier();
	/**
	 * Modifiers and click counts are plain ints, and the interface places no range on either.
	 */
	void setDragModifier(int m);
	int getDragClickCount();
	void setDragClickCount(int c);
	boolean isResizeEnabled();
	void setResizeEnabled(boolean b);
	int getResizeModifier();
	void setResizeModifier(int m);
	int getResizeClickCount();
	void setResizeClickCount(int c);
	boolean isResizeCanvasEnabled();
	void setResizeCanvasEnabled(boolean b);
	int getResizeCanvasModifier();
	void setResizeCanvasModifier(int m);
	int getResizeCanvasClickCount();
	void setResizeCanvasClickCount(int c);
	boolean isForwardLinkEnabled();
	void setForwardLinkEnabled(boolean b);
	int getForwardLinkModifier();
	void setForwardLinkModifier(int m);
	int getForwardLinkClickCount();
	void setForwardLinkClickCount(int c);
	int getBackLinkModifier();
	void setBackLinkModifier(int m);
	boolean isBackLinkEnabled();
	void setBackLinkEnabled(boolean b);
	int getBackLinkClickCount();
	void setBackLinkClickCount(int c);
	boolean areZoomEventsEnabled();
	void setZoomEventsEnabled(boolean b);
	int getZoomModifier();
	void setZoomModifier(int m);
	int getZoomClickCount();
	void setZoomClickCount(int c);
	int getUndoZoomModifier();
	void setUndoZoomModifier(int m);
	int getUndoZoomClickCount();
	void setUndoZoomClickCount(int c);
}
