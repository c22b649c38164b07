/*
 * Reads a resource pack from a stream: an int version, an int record count and one int size per
 * record, followed by the records. Each record starts with a type byte, which is counted in its
 * size. The cursor actual moves forward only; next and skip read the new record's type byte and
 * first skip any body that was not parsed. getImage decodes the current image record on demand
 * into ARGB pixels and builds an Android Bitmap from them.
 */
package com.velletra.sr;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResManParser{
	/**
	 * Index of the current record; it is -1 until the constructor's call to next() moves onto
	 * record 0.
	 */
	private int actual=-1;
	private int version;
	/** summary number of records */
	private int resNum;
	/** the size in bytes of the record */
	private int[] resSize;
	/** the actual type of object */
	private int actualType;
	public static final int TYPE_DIR = 0;
	public static final int TYPE_IMAGE = 1;
	boolean parsed= false;
	/**
	 * Starts true so the first next() skips nothing, as there is no earlier record body.
	 */
	boolean hasBeenLoaded=true;
	DataInputStream dis;
	byte format;
	short width;
	short height;
	int[] pixels;
	
	/**
	 * Header read failures are caught and reported through DispManager, leaving the parser partly
	 * set up.
	 */
	public ResManParser(InputStream is){
		
		dis = new DataInputStream(is);
		try{
			version = dis.readInt();
			resNum = dis.readInt();
			
	
			resSize = new int[resNum];
			for(int i = 0;i<resNum;++i){
				resSize[i] = dis.readInt();
			}
			next();
			

		}
		catch(Throwable e){
			e.printStackTrace();
			DispManager.reportError(new Exception(e.toString()+"\ncreate ResManParser"));
		}
	}
	public int getResNum()
	{
		return resNum;
	}
	public void close() throws IOException
	{
		dis.close();
	}
	public int getResSize(int i){
		return resSize[i];
	}
	public int getVersion(){
		return version;
	}
	public int getActual(){
		return actual;
	}
	public int getActualType(){
		return actualType;		
	}
	public boolean hasNext(){
		return (actual < (resNum-1));
	}
	public void next() throws IOException{
		if(hasNext()){
			parsed =false;
			if(!hasBeenLoaded ){
				//hogy átugorjuk
				int toSkip=resSize[actual]-1 /*type byte*/;
				while(toSkip>0){
					long n=dis.skip(toSkip);
					toSkip-=n;
				}
			}
			++actual;
			actualType = dis.readByte();
			hasBeenLoaded = false;
		}
	}
	
	/**
	 * Example: on an unparsed record 0 of size 10, skip(3) skips the 9 body bytes of record 0 and
	 * the full sizes of records 1 and 2, then reads the type byte of record 3.
	 */
	public void skip(int n) throws IOException
	{
		if(n>0)
		{
			int toSkip=0;
			if(!hasBeenLoaded)
			{
				//hogy átugorjuk
				toSkip=resSize[actual]-1 /*type byte*/;
			}
			 
			++actual;
			--n;
			while(n>0)
			{
				toSkip+=resSize[actual];
				--n;
				++actual;
			}

			dis.skipBytes(toSkip);
			parsed =false;
			hasBeenLoaded = false;
			actualType = dis.readByte();
		}
	}
	
	/**
	 * Marks the record as loaded even for unknown types, so later next() and skip() calls treat
	 * its body as consumed.
	 */
	private void parse() throws IOException{
		if(!parsed)
		{
			switch(actualType)
			{
			case TYPE_IMAGE:
				parseImage();
				break;
			default:
				System.out.println("unknown type to parse");
				break;
			}
			hasBeenLoaded = true;
			parsed = true;
		}
	}
	/**
	 * The header is five bytes: the format byte, then width and height as big-endian shorts.
	 */
	public void parseImageHeader() throws IOException{
		format=dis.readByte();
		width=dis.readShort();
		height=dis.readShort();
		
	}
	public static final int FORMAT_ARGB8888=0;
	public static final int FORMAT_RGB888=FORMAT_ARGB8888+1;
	public static final int FORMAT_ARGB1555=FORMAT_RGB888+1;
	public static final int FORMAT_RGB565=FORMAT_ARGB1555+1;
	public static final int FORMAT_PALETTE=FORMAT_RGB565+1;
	public static final int FORMAT_GRAYSCALE=FORMAT_PALETTE+1;
	private void parseImage() throws IOException{
		parseImageHeader();
		pixels = new int[width*height];
		switch(format)
		{
		case FORMAT_ARGB8888://ARGB8888
		{
			byte[] b=new byte[width*4*height];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			for(int i=0;i<pixels.length;++i)
			{
				pixels[i]=di.readInt();
			}
		}
		break;
		case FORMAT_RGB888://888
		{
			byte[] b=new byte[width*3*height];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			for(int i=0;i<pixels.length;++i)
			{
				//the next color (24bit: RGB)
				pixels[i] = 0xFF000000 | 					//alpha max
						(di.readUnsignedByte() << 16) | 	//red
						(di.readUnsignedByte() << 8) |		//green
						di.readUnsignedByte();				//blue
			}
		}
		break;
		case FORMAT_ARGB1555://ARGB1555
		{
			byte[] b=new byte[width*2*height];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			for(int i=0;i<pixels.length;++i)
			{
				// Bit 15 sets full alpha, and each 5-bit channel is shifted into the top of its
				// 8-bit byte, with blue, green and red placed from the low bits up; 0x7FFF gives
				// 0x00F8F8F8.
				int p=di.readUnsignedShort();
				if((p&0x8000) != 0)pixels[i]=0xFF000000;
				pixels[i]|=(p&0x1F)<<3;
				p=p>>5;
				pixels[i]|=(p&0x1F)<<11;
				p=p>>5;
				pixels[i]|=(p&0x1F)<<19;
			}	
		}
		break;
		case FORMAT_RGB565://565
		{
			byte[] b=new byte[width*2*height];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			for(int i=0;i<pixels.length;++i)
			{
				// Always opaque; 0xFFFF gives blue 0xF8, green 0x3F shifted to 0xFC00 and red
				// 0xF80000, so the result is 0xFFF8FCF8.
				int p=di.readUnsignedShort();
				pixels[i]=0xFF000000;
				pixels[i]|=(p&0x1F)<<3;
				p=p>>5;
				pixels[i]|=(p&0x3F)<<10;
				p=p>>6;
				pixels[i]|=(p&0x1F)<<19;
			}	
		}
		break;
		
		case FORMAT_PALETTE://PALETTE
		{
			// This body length is the record size less the type byte and the five header bytes.
			byte[] b=new byte[resSize[actual]-6];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			// The first argbColors entries are stored as 4-byte ARGB, and the rest as 3-byte RGB
			// that is made opaque.
			int colorNum=di.readShort();
			int argbColors = di.readShort();
			//creating color palette with colorNum slots
			int[] palette = new int[colorNum];
			int i;
			
			//ARGB8888 datas
			for(i=0;i<argbColors;++i){
				int p = di.readInt();
				//we getting the ARGB pixel
				palette[i]=p;
			}
			//RGB888 datas
			for(i=argbColors;i<colorNum;++i){
				//the next color (24bit: RGB)
				palette[i] = 0xFF000000 | 						//alpha max
						(di.readUnsignedByte() << 16) | 	//red
						(di.readUnsignedByte() << 8) |		//green
						di.readUnsignedByte();				//blue
			}
			
			//number of bits to use at the pixel
			int bitsPerPixel, pixelsInByte, mask;

			DispManager.message="PALETTE actual="+actual+" colors="+colorNum;
			
			//we determine the bitsPerPixel from the color number
			if(colorNum <= 2){
				bitsPerPixel = 1;
			}
			else if(colorNum <= 4){
				bitsPerPixel = 2;
			}
			else if(colorNum <= 16){
				bitsPerPixel = 4;
			}
			else{
				bitsPerPixel = 8;
			}
			//calculation of the pixelsInByte and mask
			pixelsInByte = 8/bitsPerPixel;
			mask = (1<<bitsPerPixel)-1;

			int p;
			// Pixels are packed from the low bits of each byte: with 4 colours there are 2 bits
			// and 4 pixels per byte, so the byte 0xE4 gives palette indices 0, 1, 2, 3.
			for(i=0;i<(pixels.length/pixelsInByte);++i){
				p = di.readByte();
				for(int j = 0; j<pixelsInByte; ++j){
					pixels[(i*pixelsInByte)+j] = palette[(p>>(bitsPerPixel*j))&mask];
				}
			}
			//rest read from the file
			int m = ((width*height)%pixelsInByte);//remainder pixels
			// A final partial byte holds the leftover pixels when width*height is not a multiple
			// of pixelsInByte.
			if(m != 0){
				p = di.readByte();
				i = (width*height)-m;
				for(int j=0; j<m; ++j){
					pixels[i+j] = palette[(p>>(bitsPerPixel*j))&mask];
					
				}
			}
		}
		break;	
		case FORMAT_GRAYSCALE://GRAYSCALE
		{
			byte[] b=new byte[width*height];
			dis.readFully(b);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream di=new DataInputStream(bais);
			for(int i=0;i<pixels.length;++i)
			{
				// One gray byte is copied into red, green and blue, with full alpha.
				int p=di.readUnsignedByte();
				pixels[i]=0xFF000000;
				pixels[i]|=p<<16;
				pixels[i]|=p<<8;
				pixels[i]|=p;
			}	
		}
		break;
		}
	}
	public Bitmap getImage() throws IOException{
		Bitmap im;
		// Records that are not images yield null.
		if(actualType != TYPE_IMAGE)
		{
			im=null;
		}
		else 
		{
			if(!parsed) parse();
			
			im=Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	        // Releases the pixel array once the Bitmap holds the image.
	        pixels=null;
		}
		return im;
	}

}
