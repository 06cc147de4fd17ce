// Stand-in for the app's server, which can't be had here: one XML reply in the form CDataSet reads,
// DATASET > T > R > I, one I per cell.
package server;

final class Reply {

	private final StringBuilder mXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><DATASET>");
	private boolean mInTable = false;

	/**
	 * The first table of a CRespResult: one row holding the code (> 0 is ok) and the message.
	 */
	static Reply result(int code, Object message) {
		return new Reply().table().row(code, message);
	}

	static Reply ok() {
		return result(1, "ok");
	}

	static Reply err(String message) {
		return result(0, message);
	}

	Reply table() {
		closeTable();
		mXml.append("<T>");
		mInTable = true;
		return this;
	}

	Reply row(Object... items) {
		if (!mInTable)
			table();
		mXml.append("<R>");
		for (Object item : items) {
			mXml.append("<I>");
			escape(item == null ? "" : item instanceof Boolean ? ((Boolean) item ? "1" : "0") : item.toString());
			mXml.append("</I>");
		}
		mXml.append("</R>");
		return this;
	}

	private void closeTable() {
		if (mInTable)
			mXml.append("</T>");
		mInTable = false;
	}

	private void escape(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': mXml.append("&amp;"); break;
			case '<': mXml.append("&lt;"); break;
			case '>': mXml.append("&gt;"); break;
			case '\r': mXml.append("&#13;"); break;
			default:
				// Control characters other than tab and newline are not allowed in XML 1.0.
				if (c >= 0x20 || c == '\t' || c == '\n')
					mXml.append(c);
			}
		}
	}

	String toXml() {
		return mXml + (mInTable ? "</T>" : "") + "</DATASET>";
	}
}
