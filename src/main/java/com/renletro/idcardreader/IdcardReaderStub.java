/*
 * Decodes Binder transactions for the ID card reader interface and forwards each one to an
 * abstract method that a concrete service subclass implements. asInterface turns a raw IBinder
 * into a usable IdcardReaderProvider, either the in-process object or an IdcardReaderProxy
 * wrapper. onTransact tests the code against each transaction constant in turn, verifies the
 * interface token, reads any argument, calls the method and writes the result. Integer results go
 * straight into the reply, while each Bundle result is preceded by a 1 or 0 presence flag so that
 * a null Bundle can also be sent.
 */
package com.renletro.idcardreader;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IdcardReaderStub extends Binder implements IdcardReaderProvider {
    /**
     * Interface token: callers must write this same string first or enforceInterface rejects the
     * call, and it is also the whole answer to INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.device.idcardreader.IdcardReaderProvider";
    /**
     * Transaction codes are the wire contract with the calling side; renumbering any of them makes
     * callers invoke the wrong method.
     */
    static final int TRANSACTION_getReaderInfo = 3;
    static final int TRANSACTION_getStatus = 1;
    static final int TRANSACTION_getVersionCode = 2;
    static final int TRANSACTION_readBasicInfo = 4;
    static final int TRANSACTION_readIdCard = 6;
    static final int TRANSACTION_readPhoto = 5;

    //获取服务接口，本地对象直接返回，否则返回代理
    public static IdcardReaderProvider asInterface(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR); // 获取本地Binder
            if (queryLocalInterface != null && (queryLocalInterface instanceof IdcardReaderProvider)) { // Binder是本地对象
                return ((IdcardReaderProvider) queryLocalInterface); // 直接返回本地Binder对象
            }
            return new IdcardReaderProxy(iBinder); // 返回Proxy远程代理对象
        }
        // A null binder gives a null provider rather than a proxy.
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IBinder.INTERFACE_TRANSACTION) {
            //判断操作码
            //操作码是查询模块状态
            if (code != TRANSACTION_getStatus) {
                //操作码是查询模块版本
                if (code != 2) {
                    // 操作码是获取模块信息
                    if (code != TRANSACTION_getReaderInfo) {
                        // 操作码是基础信息
                        if (code != TRANSACTION_readBasicInfo) {
                            // 操作码是照片
                            if (code != TRANSACTION_readPhoto) {
                                // 操作码是身份证读取
                                if (code != TRANSACTION_readIdCard) {
                                    // Codes outside 1 to 6 go to Binder, which handles its own
                                    // system codes and otherwise returns false to report the call
                                    // as not handled.
                                    return super.onTransact(code, data, reply, flags);
                                }
                                // enforceInterface consumes the token from the parcel, so the
                                // string read next is the caller's first argument.
                                data.enforceInterface(DESCRIPTOR);
                                Bundle idCardInfo = readIdCard(data.readString());

                                // writeNoException must come before the payload because the
                                // calling side reads the exception header before any result.
                                reply.writeNoException();
                                if (idCardInfo != null) {
                                    // Marker 1 tells the reader a Bundle follows; flag 1 is
                                    // PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
                                    // return value.
                                    reply.writeInt(1);
                                    idCardInfo.writeToParcel(reply, 1);
                                } else {
                                    reply.writeInt(0);
                                }
                                return true;
                            }
                            data.enforceInterface(DESCRIPTOR);
                            Bundle photoByteInfo = readPhoto();

                            reply.writeNoException();
                            if (photoByteInfo != null) {
                                reply.writeInt(1);
                                photoByteInfo.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        Bundle basicInfo = readBasicInfo();

                        reply.writeNoException();
                        if (basicInfo != null) {
                            reply.writeInt(1);
                            basicInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    Bundle readerInfo = getReaderInfo();

                    reply.writeNoException();
                    if (readerInfo != null) {
                        reply.writeInt(1);
                        readerInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                int versionCode = getVersionCode();

                reply.writeNoException();
                reply.writeInt(versionCode);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            int status = getStatus();

            reply.writeNoException();
            reply.writeInt(status);
            return true;
        }
        // INTERFACE_TRANSACTION asks which interface this binder serves and is answered with the
        // descriptor alone, with no exception header.
        reply.writeString(DESCRIPTOR);
        return true;
    }
}
