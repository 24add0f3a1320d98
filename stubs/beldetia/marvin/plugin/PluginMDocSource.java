/*
 * Stand-in for the host plugin framework's source of result documents (the framework can't be
 * had): hands out the documents of an iterator, here the result molecules themselves.
 */
package beldetia.marvin.plugin;

import java.util.Iterator;

public class PluginMDocSource {
	private final Iterator<?> documents;
	private final int count;

	public PluginMDocSource(Iterator<?> documents, int count) {
		this.documents = documents;
		this.count = count;
	}

	public int getCount() { return count; }

	/** The next document, or null after the last. */
	public Object next() {
		return documents.hasNext() ? documents.next() : null;
	}
}
