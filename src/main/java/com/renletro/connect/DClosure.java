/*
 * Runs one card read on a background thread. It clears the stored UUID, authenticates the device,
 * then asks the configured servers in turn for card data. The first reply of 1024 bytes or more is
 * parsed into the reader, and its server index is saved as the next start point. If none succeeds,
 * the preferred servers are tried before the error is reported to the host. Whatever the outcome,
 * the result is uploaded unless authentication failed, and any thread waiting on the reader's lock
 * is woken.
 */
package com.renletro.connect;

import com.renletro.reader.DebugLog;
import com.renletro.reader.DebugLog2;
import com.renletro.reader.GuidUtils;
import com.renletro.reader.ReaderAuth;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;

import java.util.ArrayList;
import java.util.List;

class DClosure extends Thread
{

    /**
     * Shared reader whose state, error code, listener and lock this thread reads and writes;
     * nothing here guards that access apart from the final notify.
     */
    final NfcIdCardReader reader;

	DClosure( NfcIdCardReader reader )
    {
        this.reader = reader;
    }

	@Override
    public void run()
    {
        GuidUtils.getInstance().clearUUID();
        try
        {
            boolean timedOut = false;
            // Resets the reader state and connect method before the device serial is copied into
            // the auth request.
            this.reader.currentState = 0;
            this.reader.managerInfo.setConnectMethod( 0 );
            String deviceId = this.reader.getDeviceId();
            this.reader.managerInfo.deviceSn( deviceId );
            this.reader.managerInfo.setReaderSN( deviceId );
            int authResult = ReaderAuth.INSTANCE.reqAuth( this.reader.managerInfo );
            // A non-zero auth result skips all server traffic and records -11, which also stops
            // the upload in the finally block.
            if ( authResult != 0 )
            {
                DebugLog2.debug( this.reader.logTag, (new StringBuilder( "reqAuth : " )).append( authResult ).toString() );
                this.reader.lastErrorCode = -11;
                this.reader.host.handlerError( this.reader.lastErrorCode );
            } else
            {
            	List servers = this.reader.managerInfo.theSetServer();
                int serverIndex = this.reader.managerService.getServerIndex();
                int lastIndex;
                // lastIndex is the slot just before the saved start, so one full lap ends there;
                // for example, with 3 servers and a start of 2 it is 1, and with a start of 0 it
                // is 2.
                if ( serverIndex > 0 )
                    lastIndex = serverIndex - 1;
                else
                    lastIndex = -1 + servers.size();
                ReaderServerInfo serverInfo = new ReaderServerInfo();
                long startTime = System.currentTimeMillis();
                int attempts = 0;
                int failuresOnServer = 0;
                boolean success = false;
                do
                {
                    if ( System.currentTimeMillis() - startTime > 14000L ) //超过14秒放弃
                    {
                        timedOut = true;
                        break;
                    }
                    // The first pass uses the saved index modulo the list size. Every later pass
                    // has at least one recorded failure, so it moves to the next server.
                    if ( attempts == 0 )
                    {
                        serverInfo = (ReaderServerInfo)servers.get( serverIndex % servers.size() );
                    } else
                    if ( failuresOnServer >= 1 )
                    {
                        // Stops rotating after reaching the server just before the start. Example:
                        // with 2 servers and a start of 0, the first pass reads slot 0, the second
                        // reads slot 1, and the loop then breaks.
                        if ( serverIndex == lastIndex )
                            break;
                        serverIndex++;
                        if ( serverIndex >= servers.size() )
                            serverIndex = 0;
                        DebugLog.log( (new StringBuilder( "\u670d\u52A1\u5668 [" )).append( serverInfo.host() ).append( ":" ).append( serverInfo.port() ).append( "] \u5DF2\u7ECF\u5931\u8D25\uFF0C\u5207\u6362\u5230\u4E0B\u4E00\u4E2A\u670D\u52A1\u5668" ).toString() );
                        DebugLog2.log( this.reader.logTag, (new StringBuilder( "\u670D\u52A1\u5668 [" )).append( serverInfo.host() ).append( "] \u5DF2\u7ECF\u5931\u8D25\uFF0C\u5207\u6362\u5230\u4E0B\u4E00\u4E2A\u670D\u52A1\u5668" ).toString() );
                        serverInfo = (ReaderServerInfo)servers.get( serverIndex % servers.size() );
                        failuresOnServer = 0;
                    }
                    try
                    {
                        Thread.sleep( 50L );
                    }
                    catch ( InterruptedException interrupted )
                    {
                    }
                    DebugLog.log( (new StringBuilder( "\u4F7F\u7528\u670D\u52A1\u5668 [" )).append( serverInfo.host() ).append( ":" ).append( serverInfo.port() ).append( "]\u8FDB\u884C\u89E3\u6790" ).toString() );
                    attempts++;
                    DebugLog.log( (new StringBuilder( "\u6B63\u5728\u8BFB\u53D6:" )).append( attempts ).append( "\u6B21" ).toString() );
                    int sendIndex = 0;
                    do
                    {
                        // Sends up to readerMode exchanges to the current server; a readerMode of
                        // 0 or less sends none and counts as a failure.
                        if ( sendIndex >= this.reader.readerMode )
                            break;
                        DebugLog2.debug( this.reader.logTag, "nfcSend" );
                        if ( this.reader.listener != null )
                            this.reader.listener.getThisServer( serverInfo.host(), serverInfo.port(), sendIndex + 1 );
                        byte cardData[] = this.reader.exchangeWithServer( serverInfo );
                        // Only a reply of at least 1024 bytes counts as card data; it is parsed,
                        // the error is cleared, and this server's index is saved.
                        if ( cardData != null && cardData.length >= 1024 )
                        {
                            this.reader.parseCardData( cardData );
                            this.reader.lastErrorCode = 0;
                            this.reader.managerService.saveServerIndex( serverIndex );
                            success = true;
                            break;
                        }
                        // An error code of -8 after an exchange ends the retries on this server,
                        // while other codes try again.
                        if ( -8 != this.reader.lastErrorCode )
                        {
                            int lastCode = this.reader.lastErrorCode;
                            sendIndex++;
                        } else
                        {
                            break;
                        }
                    } while ( true );
                    failuresOnServer++;
                    // Ends the whole rotation on any code the server retry cannot change (-8, -10,
                    // -11, 0 or positive) or after three passes, so at most three servers are
                    // asked.
                    if ( this.reader.lastErrorCode == -8 || this.reader.lastErrorCode == -10 || this.reader.lastErrorCode == -11 || this.reader.lastErrorCode > 0 || this.reader.lastErrorCode == 0 || attempts >= 3 )
					{
						break;
					}
                } while ( true );
                if ( !success )
                {
                    //使用预设服务器重试
                    boolean presetRead = false;
                    // Preferred servers are tried only when the manager info has a non-empty host,
                    // and are skipped once the 14-second limit was hit.
                    if ( this.reader.managerService.getManagerInfo().host() != null && !this.reader.managerService.getManagerInfo().host().equals( "" ) )
                    {
                        ArrayList presetServers = new ArrayList( this.reader.managerService.getManagerInfo().preferServers() );
                        for ( int index = 0; index < presetServers.size(); index++ )
                        {
                            DebugLog2.log( "\u9884\u8BBE\u5730\u5740" );
                            if ( timedOut )
                                break;
                            byte presetData[] = this.reader.exchangeWithServer( (ReaderServerInfo)presetServers.get( index ) );
                            if ( presetData != null && presetData.length > 1024 )
                            {
                                this.reader.parseCardData( presetData );
                                this.reader.lastErrorCode = 0;
                                // Saves the rotation index, not the position in the preferred
                                // list.
                                this.reader.managerService.saveServerIndex( serverIndex );
                                presetRead = true;
                                break;
                            }
                        }
                    }
                    // The host hears the last error code left by the final exchange.
                    if ( !presetRead ) //没有读卡
                        this.reader.host.handlerError( this.reader.lastErrorCode );
                }
            }
        }
        catch ( Exception exception )
        {
            DebugLog.log( exception.getMessage() );
            exception.printStackTrace();
            // Reports -8 to the host, but lastErrorCode is left unchanged, so the upload below
            // sends its earlier value.
            this.reader.host.handlerError( -8 );
        }
        finally
        {
            if ( this.reader.lastErrorCode != -11 )
                ReaderUtil.uploadResult( this.reader.lastErrorCode, this.reader.managerInfo );
            try
            {
                // Wakes every thread blocked on the reader's lock so a caller waiting for this
                // read can continue.
                synchronized ( this.reader.lock )
                {
                    this.reader.lock.notifyAll();
                }
            }
            catch ( Exception notifyException )
            {
                notifyException.printStackTrace();
            }
        }
    }
}
