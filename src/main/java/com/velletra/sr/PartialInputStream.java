/*
 * Joins numbered resources into one continuous stream; each resource is named prefix, "_", part
 * index and suffix, and is opened through Main.getResourceAsStream. Every part is taken to hold
 * exactly partSize bytes, and only one part is open at a time. byteRead counts the bytes taken
 * from the open part, and when it reaches partSize that part is closed and the next index is
 * opened. All three read methods and skip share this counter, and a part that cannot be opened
 * ends the stream.
 */
package com.velletra.sr;

import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends InputStream {
	InputStream is;
	private String filePrefix,fileSufix;
	private int partSize, currentPart, byteRead;
	
	public PartialInputStream(String filePrefix,String fileSufix,int partSize)
	{
		this.filePrefix=filePrefix;
		this.fileSufix=fileSufix;
		this.partSize=partSize;
		// Starting at part -1 with byteRead already equal to partSize makes the first read or skip
		// open part 0.
		currentPart=-1;
		byteRead=partSize;
	}
	
	@Override
	public int read() throws IOException {
		if(byteRead==partSize)
		{
			if(is!=null)is.close();
			currentPart++;
			byteRead=0;
			is=Main.getResourceAsStream(filePrefix+"_"+currentPart+fileSufix);
		}
		// a part that does not exist is the end of the stream
		if(is==null)return -1;
		byteRead++;
		return is.read();
	}
	@Override
	public boolean markSupported() {
		return false;
	}
	@Override
	public void close() throws IOException {
		if(is!=null)is.close();
	}
	@Override
	public long skip(long n) throws IOException {
		long s=n;
		// Example with partSize 100, byteRead 30 and n 250: 70 bytes finish this part and 180
		// remain, so one whole part is jumped and 80 bytes are skipped inside the part after it.
		if(n>=partSize-byteRead)
		{
			n-=partSize-byteRead;
			if(is!=null)
			{
				is.close();
				is=null;
			}
			byteRead=0;
			currentPart++;
			if(n>partSize)
			{
				if(is!=null)
				{
					is.close();
					is=null;
				}
				currentPart+=n/partSize;
				n=n%partSize;
			}
			is=Main.getResourceAsStream(filePrefix+"_"+currentPart+fileSufix);
		}
		byteRead+=n;
		do
		{
			long skipped=is==null?0:is.skip(n);
			// the end of the stream skips no further
			if(skipped<=0)break;
			n-=skipped;
		} while (n>0);
		return s-n;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int tlen=len;
		// Example with partSize 100, byteRead 90 and len 250: 10 bytes finish the current part,
		// two whole parts give 200, and the last 40 come from the next part, leaving byteRead at
		// 40.
		if(len>=partSize-byteRead)
		{
			int toRead=partSize-byteRead;
			while(toRead>0)
			{
				int read=is==null?-1:is.read(b, off, toRead);
				// at the end of the stream the bytes read so far are returned, or -1 if none
				if(read<0)return tlen==len?-1:tlen-len;
				toRead-=read;
				off+=read;
				len-=read;
			}
			if(is!=null)
			{
				is.close();
				is=null;
			}
			byteRead=0;
			currentPart++;
			if(len>partSize)
			{
				int parts=len/partSize;
				for(int i=0;i<parts;++i)
				{
					if(is!=null)is.close();
					is=Main.getResourceAsStream(filePrefix+"_"+currentPart+fileSufix);
					toRead=partSize;
					while(toRead>0)
					{
						int read=is==null?-1:is.read(b, off, toRead);
						if(read<0)return tlen==len?-1:tlen-len;
						toRead-=read;
						off+=read;
						len-=read;
					}
					currentPart++;
				}
				if(is!=null)
				{
					is.close();
					is=null;
				}
			}
			is=Main.getResourceAsStream(filePrefix+"_"+currentPart+fileSufix);
		}
		while(len>0)
		{
			int read=is==null?-1:is.read(b, off, len);
			if(read<0)return tlen==len?-1:tlen-len;
			len-=read;
			off+=read;
			byteRead+=read;
		}
		return tlen;
	}
}
