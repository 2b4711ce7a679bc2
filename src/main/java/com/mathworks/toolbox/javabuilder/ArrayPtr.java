/*
 * ArrayPtr holds a native MATLAB array handle inherited from NativePtr and adds disposal and Java
 * serialization. Writing an ArrayPtr stores the bytes from MWUtil.Serialize as an int length
 * followed by that many bytes. Reading stores those bytes and sets the handle to NULL, and the
 * first get() call rebuilds the native array from them. getValue refuses any use after dispose,
 * and finalize calls dispose in case it was never called.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class ArrayPtr extends NativePtr implements Serializable {
    /**
     * True only between readObject and the first get(). Because the field is transient,
     * defaultWriteObject never writes it, so writeObject always writes the byte block explicitly.
     */
    private transient boolean fIsSerialized = false;
    private byte[] fSerializedData = null;
    private boolean fDisposed = false;

    ArrayPtr() {
        super(NULL);
    }

    ArrayPtr(NativePtr ptr) {
        super(ptr);
    }

    ArrayPtr deepCopy() {
        return MWUtil.DuplicateArray(this);
    }

    ArrayPtr sharedCopy() {
        return MWUtil.CreateSharedCopy(this);
    }

    MWClassID classID() {
        return MWUtil.GetClassID(this);
    }

    NativePtr getValue() {
        if (fDisposed) {
            throw new IllegalStateException("Attempt to use an MWArray that has been disposed");
        }
        return this;
    }
    
    void dispose() {
        // Once the handle is set to NULL, the test fails, so a second dispose, including the one
        // from finalize, does nothing.
        if (!this.equals(NULL)) {
            MWUtil.DestroyArray(this);
            set(NULL);
            fDisposed = true;
        }
    }
    
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        // A deserialized instance that was never used still holds its bytes, so they are written
        // back unchanged instead of first rebuilding a native array only to serialize it again.
        if (fIsSerialized) {
            oos.writeInt(fSerializedData.length);
            oos.write(fSerializedData, 0, fSerializedData.length);
        } else {
            byte[] bytes = null;
            try {
                bytes = MWUtil.Serialize(this);
                if (bytes == null) {
                    // A null result from Serialize is written as length 0, so readObject reads an
                    // empty byte block.
                    oos.writeInt(0);
                } else {
                    oos.writeInt(bytes.length);
                    oos.write(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        int byteCount = ois.readInt();
        byte[] bytes = new byte[byteCount];
        // read may return fewer bytes than requested, so the loop continues until the count is
        // met. For example, with byteCount 100, a first read of 60 leads to a second request for
        // 40. A result of zero or less means the stream ended before the stored size was reached.
        for (int i = 0, br = 0; i < byteCount; i += br) {
            br = ois.read(bytes, i, byteCount - i);
            if (br <= 0) {
                throw new InvalidObjectException("Stored size of serialized MWArray " +
                                                 "is larger than bytes available.");
            }
        }
        try {
            fSerializedData = bytes;
            fIsSerialized = true;
            set(NULL);
        } catch (Exception e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    protected long get() {
        if (fIsSerialized) {
            set(MWUtil.Deserialize(fSerializedData));
            fIsSerialized = false;
            fSerializedData = null;
        }
        return super.get();
    }
    

}
