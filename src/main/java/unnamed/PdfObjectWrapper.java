package unnamed;

import com.sun.pdfview.PDFObject;
import com.sun.pdfview.PDFStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.icepdf.core.pobjects.Dictionary;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.Reference;
import org.icepdf.core.pobjects.Stream;
import org.icepdf.core.util.Library;

/**
 * Adapts an ICEpdf object (Reference, Hashtable, Dictionary, Vector, Stream, Number, Boolean,
 * String or Name) to the PDFObject API. Each accessor first follows a Reference and then answers
 * from the wrapped value. A value of the wrong kind gives null, 0, false or a one-element array
 * instead of failing.
 */
public final class PdfObjectWrapper extends PDFObject {

    private Library library;
    private Object value;
    /**
     * Held softly, so the decoded bytes can be reclaimed under memory pressure and are then
     * decoded again on the next call.
     */
    private SoftReference decodedCache; // don't want to have to decode the same stream twice if avoidable

    /**
     * General cache.
     */
    private SoftReference cache;

    /**
     * The superclass gets no document and no value, so all state lives in library and value. Type
     * 8 is also what getType returns for an unrecognised value.
     */
    public PdfObjectWrapper(Library library, Object value) {
        super(null, 8, null);
        this.library = library;
        this.value = value;
    }

    /**
     * Returns the wrapped entry for name. Gives null when this is not a dictionary or when the
     * entry is absent.
     */
    public final PDFObject getDictRef(final String name) {
        if (value instanceof Reference) {
            return dereference().getDictRef(name);
        } else {
            if (value instanceof Hashtable) {
                final Object obj = library.getObject((Hashtable)value, name);
                return wrap(library, obj);
            } else if (value instanceof Dictionary) {
                final Dictionary dict = (Dictionary)value;
                final Object obj = library.getObject(dict.getEntries(), name);
                return wrap(library, obj);
            } else {
                return null;
            }
        }
    }

    /**
     * Copies the dictionary into a new map from String key to wrapped value. A non-dictionary
     * gives an empty map. Name keys become their name string, and any other key must be a String
     * or the cast throws.
     */
    public final HashMap getDictionary() {
        Hashtable ht = null;
        if (value instanceof Reference) {
            return dereference().getDictionary();
        } else {
            if (value instanceof Hashtable) {
                ht = (Hashtable)value;

            } else if (value instanceof Dictionary) {
                ht = ((Dictionary)value).getEntries();
            }
        }

        // populate the map of the dictionary object
        final HashMap map = new HashMap();
        if (ht != null) {
            final Enumeration keys = ht.keys();
            while (keys.hasMoreElements()) {
                final Object key = keys.nextElement();
                final String strKey = (key instanceof Name) ? ((Name)key).getName() : (String)key;
                final Object object = ht.get(strKey);
                map.put(strKey, wrap(library, object));
            }
        }

        return map;
    }

    /**
     * Keys are converted as in getDictionary. Their order follows the Hashtable's enumeration,
     * which is unspecified.
     */
    public final Iterator getDictKeys() {
        Hashtable ht = null;
        if (value instanceof Reference){
            return dereference().getDictKeys();
        } else {
            if (value instanceof Hashtable) {
                ht = (Hashtable)value;
            }
            else if (value instanceof Dictionary) {
                ht = ((Dictionary)value).getEntries();
            }
        }

        // populate the list of the dictionary keys
        final List list = new ArrayList();
        if (ht != null) {
            final Enumeration keys = ht.keys();
            while (keys.hasMoreElements()) {
                final Object key = keys.nextElement();
                final String strKey = (key instanceof Name) ? ((Name)key).getName() : (String)key;
                list.add(strKey);
            }
        }

        return list.iterator();
    }

    /**
     * A value that is not a dictionary always answers false. Otherwise the answer is true only
     * when the Type entry's string value equals type.
     */
    public final boolean isDictType(final String type){
        if (value instanceof Reference){
            return dereference().isDictType(type);
        } else {
            if (!(value instanceof Hashtable) &&
                    !(value instanceof Dictionary)) {
                return false;
            }
        }

        final PDFObject typeDict = getDictRef("Type");
        return (typeDict != null && typeDict.getStringValue().equals(type) ? true : false);
    }

    /**
     * A Vector gives one wrapper per element, and a null element stays null because wrap returns
     * null. Any other value, including a dictionary, comes back as a one-element array holding
     * this wrapper.
     */
    public final PDFObject[] getArray() {
        if (value instanceof Reference) {
            return dereference().getArray();
        } else if (value instanceof Vector) {
            final Vector vector = (Vector) value;
            final PDFObject[] objectArr = new PDFObject[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                objectArr[i] = wrap(library, vector.get(i));
            }
            return objectArr;
        } else {
            // PdfObject of non compound type
            final PDFObject[] objectArr = new PDFObject[1];
            objectArr[0] = this;
            return objectArr;
        }
    }

    /**
     * An index out of range throws from Vector.get. A value that is not an array gives null.
     */
    public final PDFObject getAt(int i){
        if (value instanceof Reference) {
            return dereference().getAt(i);
        } else if (value instanceof Vector) {
            final Vector v = (Vector) value;
            return wrap(library, v.get(i));
        } else {
            return null;
        }
    }

    /**
     * The buffer wraps the same array the cache holds, so writing through it changes what later
     * calls on this wrapper return.
     */
    public final java.nio.ByteBuffer getStreamBuffer() {
        if (value instanceof Reference){
            return dereference().getStreamBuffer();
        } else{
            if (value instanceof Stream) {
                final byte[] data = decodeStream((Stream)value);
                return ByteBuffer.wrap(data);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the cached array itself, not a copy.
     */
    public final byte[] getStream() {
        if (value instanceof Reference){
            return dereference().getStream();
        } else{
            if (value instanceof Stream) {
                return decodeStream((Stream)value);
            } else {
                return null;
            }
        }
    }

    public final double getDoubleValue() {
        if (value instanceof Reference) {
            return dereference().getDoubleValue();
        } else {
            if (value instanceof Number) {
                return ((Number)value).doubleValue();
            } else {
                return 0.0;
            }
        }
    }

    public final float getFloatValue() {
        if (value instanceof Reference) {
            return dereference().getFloatValue();
        } else {
            if (value instanceof Number) {
                return ((Number)value).floatValue();
            } else {
                return 0.0F;
            }
        }
    }

    /**
     * Fractions are truncated by intValue, for example 2.9 gives 2 and -2.9 gives -2.
     */
    public final int getIntValue() {
        if (value instanceof Reference) {
            return dereference().getIntValue();
        } else {
            if (value instanceof Number) {
                return ((Number)value).intValue();
            } else {
                return 0;
            }
        }
    }

    /**
     * Anything that is not a Boolean reads as false.
     */
    public final boolean getBooleanValue() {
        if (value instanceof Reference) {
            return dereference().getBooleanValue();
        } else {
            if (value instanceof Boolean){
                return (value == Boolean.TRUE) ? true : false;
            } else {
                return false;
            }
        }
    }

    /**
     * A Name comes back as its bare name string. Numbers, arrays and dictionaries give null.
     */
    public final String getStringValue(){
        if (value instanceof Reference){
            return dereference().getStringValue();
        } else if (value instanceof Name) {
            return ((Name)value).getName();
        } else if (value instanceof String) {
            return (String) value;
        } else {
            return null;
        }
    }

    public final String getTextStringValue() {
        return PDFStringUtil.asTextString(getStringValue());
    }

    /**
     * Stream is tested before Hashtable and Dictionary, so a stream reports 7 even if its class is
     * also a dictionary.
     */
    public final int getType() {
        if (value instanceof Reference){
            return dereference().getType();
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String || value instanceof Name) {
            return 4;
        } else if (value instanceof Vector) {
            return 5;
        } else if (value instanceof Stream) {
            return 7;
        } else if (value instanceof Hashtable ||
                    value instanceof Dictionary) {
            return 6;
        } else {
            return 8;
        }
    }

    /**
     * True only for a wrapper that still holds a Reference, whatever that reference resolves to.
     */
    public final boolean isIndirect(){
        return value instanceof Reference;
    }

    /**
     * Resolves one level per call and returns a new wrapper each time. Gives null when the library
     * has no object for the reference.
     */
    public final PDFObject dereference() {
        if (value instanceof Reference) {
            final Object object = library.getObject((Reference)value);
            return wrap(library, object);
        } else {
            return this;
        }
    }

    /** gets the cache stored for this object */
    public final Object getCache() {
        // A null result can also mean the softly held object was reclaimed.
        if (value instanceof Reference)
            return dereference().getCache();
        else if (cache != null)
            return cache.get();
        else
            return null;
    }

    /** Set the cache for this object */
    public final void setCache(final Object cache) {
        if (value instanceof Reference) {
            dereference().setCache(cache);
        } else {
            this.cache = new SoftReference(cache);
        }
    }
	
    /**
     * Tests whether two PDFObjects are logically equivalent.
     *
     * two PdfObjects are equal if they are equal for the superclass or
     * if both wrap equal references
     */
    @Override
    public final boolean equals(final Object obj) {
        // Two wrappers over different references are never equal. A reference is also never equal
        // to a wrapper around its target.
        boolean equal = false;

        if (super.equals(obj)) {
            equal = true;
        } else if (obj instanceof PdfObjectWrapper) {
            final PdfObjectWrapper o = (PdfObjectWrapper)obj;
            if (this.value instanceof Reference &&
                    o.value instanceof Reference){
                equal = this.value.equals(o.value);
            }
        }

        return equal;
    }

    public final String toString(){
        return value.toString();
    }

    // inflate and decrypt any stream data that this object represents
    private byte[] decodeStream(final Stream value){
        try {
            byte[] data = null;
            // The cache is read without the lock. The lock is taken on the Stream, so it
            // serialises decoding across every wrapper that shares that stream.
            if (decodedCache != null) {
                data = (byte[])decodedCache.get();
            }

            if (data == null) {
                synchronized(value) {        // syncing protects the caching
                    final InputStream is = value.getInputStreamForDecodedStreamBytes();
                    ByteArrayOutputStream baos = null;
                    try {
                        // The output grows past 4096 bytes as needed. The 4096-byte chunk only
                        // bounds each read.
                        baos = new ByteArrayOutputStream(4096);

                        final byte[] b = new byte[4096];
                        int r;
                        // Reads until end of stream (-1), so a short read does not stop the copy
                        // early.
                        while ((r = is.read(b)) != -1) {
                            baos.write(b, 0, r);
                        }

                        data = baos.toByteArray();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    }
                }

                decodedCache = new SoftReference(data);
            }
            return data;
        } catch (final Throwable e) {
            // Any failure, including a checked IOException, is rethrown unchanged, so callers of
            // getStream see the original exception type.
            throw sneakyThrow(e);
        }
    }

    /**
     * wraps <code>o</code> in a PdfObjectWrapper, or returns null if
     * <code>o</code> is null
     */
    private static PdfObjectWrapper wrap(final Library library, final Object o) {
        // null in gives null out, so a missing entry shows up as null at every accessor that uses
        // wrap.
        if (o == null) {
            return null;
        } else {
            return new PdfObjectWrapper(library, o);
        }
    }

    // rethrows the given throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
