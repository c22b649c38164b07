/*
 * Persists settings, purchase totals, a device id, weapon usage statistics and numbered save slots
 * as small binary files named after record numbers (for example 8.dat) in the app's files
 * directory, and keeps the current values in static fields. Each setter encodes its value with
 * DataOutputStream into a byte buffer, writes the whole buffer to its record file and updates the
 * matching field. Each loader reads the same layout back. init must run before the fields are
 * used: if 19.dat is missing it creates the files and writes defaults, then it loads every
 * setting. Methods that open a file catch any Throwable, print it and pass it to
 * DispManager.reportError instead of throwing, and loaders that return a value then return 0 or
 * false.
 */
package com.velletra.sr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * All members are static, so there is one shared copy of the settings and of the slot most
 * recently saved or loaded.
 */
public class Saver {

	static final int FREE_LEVELS = 2;

	/**
	 * Levels per episode; addWeaponUse and addPerkUse use it to turn episode and level into one
	 * running level index.
	 */
	static final int LEVELS_NUM = 5;
	static final int EPISODES_NUM = 4;
	
	/**
	 * Each record number is the stem of a file name, so REC_SOUND is 1.dat; REC_SAVE is the first
	 * of a run of slot files, with slot s stored in (14+s).dat.
	 */
	static final int REC_SOUND=1;
	static final int REC_VIBRA=2;
	static final int REC_LANG=4;
	static final int REC_COUNTRY=5;
	static final int REC_TUTORIAL=3;
	static final int REC_SEND_RESULT_FORM=6;
	static final int REC_REGISTERED=7;
	static final int REC_CASH=8;
	static final int REC_REFERS=9;
	static final int REC_ID=10;
	static final int REC_WEAPON_USAGE=11;
	static final int REC_SKYCASH=12;
	static final int REC_WEAPONS_TUT=13;
	static final int REC_SAVE=14;
	
	
	
	static int sound, language;
	static boolean registered, vibraOn;
	
	/**
	 * Written and read as 27 booleans, one byte each, in the REC_WEAPONS_TUT record.
	 */
	static boolean[] weaponsTut=new boolean[27];
	/**
	 * Counters are laid out in rows of 27 ints per running level: weapons start at offset 0 of a
	 * row and perks at offset 11.
	 */
	static int[] weaponUsage=new int[4400]; 
	
	/**
	 * These hold the values of the slot last passed to save or read by load; setBoughtCash needs
	 * load to fill them before it writes them back.
	 */
	static int episode, level, hp, armor;
	static int[] weaponsNum=new int[Map.WEAPON_NUM];
	static int[] perkNum=new int[Map.PERK_NUM];
	static int cash;
	static String nickname="", email="", skyCashUser="", skyCashPassword="";
	static int country;
	
	public static void init(){
		try{
			// the last record file marks that all record files have been created
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/19.dat");
			// Creating 0.dat to 19.dat, each holding one zero byte, covers every record number
			// plus save slots 0 to 5 (files 14 to 19). A zero first byte means an empty slot to
			// isGameSaved and load, and an id not yet created to loadId.
			if (!file.exists()){
				for (int i=0;i<20;i++){
					File file2=new File(DispManager.getManager().getContext().getFilesDir()+"/"+i+".dat");
					file2.createNewFile();
					FileOutputStream os;
					os = new FileOutputStream(file2);
					os.write(new byte[1],0,1);
					os.close();
				}
				// These defaults replace the placeholder byte for their records; the language and
				// id records keep their single zero byte, so loadLang reads 0.
				setSound(5);
				setVibra(true);
				setCountry(1);
				// With firstRun true the cash total is set to 0, and since no slot has marker byte
				// 1 yet, no slot is changed.
				setBoughtCash(0, true);
				setRegister(false);
				// Writes the current nickname and email fields, which are empty strings unless
				// they were set before init.
				setForm(nickname, email);
				setRefers(0);
				// Writes all 4400 counters, still zero here, so loadWeaponUsage later finds 17600
				// bytes.
				saveWeaponUsage();
				setSkyCash("", "");
			}
			// Loading runs on every start, after any first-run defaults have been written.
			registered=loadRegister();
			sound=loadSound();
			vibraOn=loadVibra();
			language=loadLang();
			loadForm();
			loadSkyCash();
			loadWeaponUsage();
			loadCountry();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}	
	}
	
	/**
	 * The record holds two modified UTF-8 strings, login then password. The fields are assigned
	 * before the file is written, so they change even if the write fails.
	 */
	public static void setSkyCash(String login, String password) {
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
		    skyCashUser=login;
		    skyCashPassword=password;
			out.writeUTF(skyCashUser);
			out.writeUTF(skyCashPassword);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SKYCASH+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
		
	}

	/**
	 * Reads the strings in the order setSkyCash wrote them; if reading fails, fields already read
	 * keep their new values and the rest keep their old ones.
	 */
	public static void loadSkyCash() {
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SKYCASH+".dat"));			
			skyCashUser=in.readUTF();
			skyCashPassword=in.readUTF();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
		
	}

	/**
	 * Uses the same two-string layout as setSkyCash, with nickname first, but here the fields
	 * change only after the file has been written.
	 */
	public static void setForm(String nickname, String email) {
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeUTF(nickname);
			out.writeUTF(email);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SEND_RESULT_FORM+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			Saver.nickname=nickname;
			Saver.email=email;
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}		
	}
	
	public static void loadForm() {
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SEND_RESULT_FORM+".dat"));			
			nickname=in.readUTF();
			email=in.readUTF();
			in.close();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}		
	}
	/**
	 * Only the low 8 bits of lang are stored, and loadLang reads them back as a signed byte, so
	 * 200 comes back as -56.
	 */
	public static void setLang(int lang){
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeByte((byte)lang);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_LANG+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			language=lang;
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	/**
	 * Stored as one boolean byte; the field changes only after the write succeeds.
	 */
	public static void setRegister(boolean registered){
		try{
		    ByteArrayOutputStream bais = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(bais);
			out.writeBoolean(registered);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_REGISTERED+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(bais.toByteArray());
			os.close();
			Saver.registered=registered;
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	public static boolean getRegister(){
		return Saver.registered;
	}

	/**
	 * Assigns the field as a side effect and returns it; on failure it returns false and leaves
	 * the field unchanged.
	 */
	private static boolean loadRegister() {
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_REGISTERED+".dat"));
			return registered=in.readBoolean();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
			return false;
		}
	}
			
	public static void setCountry(int country){
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeInt(country);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_COUNTRY+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			Saver.country=country;
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}

	/**
	 * The last statement sets country to 1 whether or not the read succeeded.
	 */
	public static void loadCountry() {
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_COUNTRY+".dat"));			
			country=in.readInt();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
		country=1;
	}
	
	public static int getCountry() {
		return 0;
	}

	public static byte getLang(){
		return (byte)language;
	}
	
	private static byte loadLang(){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_LANG+".dat"));
			return in.readByte();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
			return 0;
		}
	}
	
	/**
	 * Adds cash to the running total in REC_CASH and to the cash of each saved slot from 0 to 5.
	 * Example: total 300, cash 50 and slot 2 saved with 100 leave 350 in the file and 150 in slot
	 * 2. With firstRun the total is reset to 0 instead.
	 */
	public static void setBoughtCash(int cash, boolean firstRun){
		try{
		    ByteArrayOutputStream bais = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(bais);
			if (!firstRun){
				// loadCash returns 0 if the record can't be read, and the new total is then just
				// cash.
				out.writeInt(loadCash()+cash);
			}else{
				out.writeInt(0);
			}
			
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_CASH+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(bais.toByteArray());
			os.close();
			
			// add the bought cash to every saved game
			for (int i=0;i<6;i++){
				// load must come before save because save takes episode, level and the arrays from
				// the static fields that load has just filled.
				if (isGameSaved(i)){
					Saver.load(i);
					Saver.cash+=cash;
					Saver.save(i, episode, level, Saver.weaponsNum, Saver.perkNum, Saver.cash, Saver.hp, Saver.armor);
				}
			}
			// Leaves the static game state holding slot 0; if slot 0 is empty, load changes
			// nothing and the fields keep the last slot that was processed.
			Saver.load(0);
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	public static int loadCash(){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_CASH+".dat"));			
			return in.readInt();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
			return 0;
		}
	}
	

	/**
	 * Index is running level times 27 plus the weapon number: episode 1, level 2 gives running
	 * level 7, so weapon 3 increments entry 192. The count changes only in memory until
	 * saveWeaponUsage runs.
	 */
	public static void addWeaponUse(int w){
		int lev=(Saver.level+Saver.episode*Saver.LEVELS_NUM);
		++weaponUsage[lev*27+w];
	}
	
	/**
	 * Perks share the weapon's row, shifted by 11: episode 1, level 2, perk 3 increments entry
	 * 203.
	 */
	public static void addPerkUse(int w){
		int lev=(Saver.level+Saver.episode*Saver.LEVELS_NUM);
		++weaponUsage[lev*27+w+11];
	}
	
	/**
	 * Each counter is written as a 4-byte big-endian int in array order.
	 */
	public static void saveWeaponUsage(){
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			for (int i=0;i<weaponUsage.length;i++){
				out.writeInt(weaponUsage[i]);
			}		
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_WEAPON_USAGE+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	/**
	 * If the file is short, reading stops at the failing int: entries before it hold the file's
	 * values and the rest keep their old values.
	 */
	public static void loadWeaponUsage(){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_WEAPON_USAGE+".dat"));			
			for (int i=0;i<weaponUsage.length;i++){
				weaponUsage[i]=in.readInt();
			}		
			in.close();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	public static void saveWeaponTut(){
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			for (int i=0;i<weaponsTut.length;i++){
				out.writeBoolean(weaponsTut[i]);
			}		
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_WEAPONS_TUT+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	public static void loadWeaponTut(){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_WEAPONS_TUT+".dat"));			
			for (int i=0;i<weaponsTut.length;i++){
				weaponsTut[i]=in.readBoolean();
			}		
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	/**
	 * The value is only written to the file; no field keeps it.
	 */
	public static void setRefers(int refers){
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeInt(refers);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_REFERS+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	public static int loadRefers(){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_REFERS+".dat"));			
			return in.readInt();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
			return 0;
		}
		
	}
	
	/**
	 * Slot layout: marker byte 1, level, episode, each weapon count, each perk count, cash, hp,
	 * armor, all written as ints. Each value is also copied into its static field, so after a
	 * successful save the fields match the file.
	 */
	public static void save(int slot, int episode, int level, int[] weaponNum, int[] perkNum, int cash, int hp, int armor){
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeByte(1);
			Saver.level = level;
			out.writeInt(level);
			Saver.episode = episode;
			out.writeInt(episode);
			// weaponNum is copied into weaponsNum, whose size is Map.WEAPON_NUM; if the array is
			// longer, the copy throws and no file is written. Negative counts are reported but
			// still saved.
			for (int i=0;i<weaponNum.length;i++){
				Saver.weaponsNum[i]=weaponNum[i];
				out.writeInt(weaponNum[i]);
				if (weaponNum[i]<0) DispManager.reportError(new Exception("bro\ufffd "+Text.WEAPON_SHORT_NAMES[i]+" ma ujemn\ufffd warto\ufffd\ufffd."));
			}
			for (int i=0;i<perkNum.length;i++){
				out.writeInt(perkNum[i]);
				Saver.perkNum[i]=perkNum[i];
				if (perkNum[i]<0) DispManager.reportError(new Exception("perk "+Text.PERK_SHORT_NAMES[i]+" ma ujemn\ufffd warto\ufffd\ufffd."));
			}
			Saver.cash=cash;
			out.writeInt(cash);
			Saver.hp=hp;
			out.writeInt(hp);
			Saver.armor=armor;
			out.writeInt(armor);
			// Slots 0 to 5 map to the files 14.dat to 19.dat that init created.
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+(REC_SAVE+slot)+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}	
	}
	
	/**
	 * Fields change only when the marker byte is 1, so a slot still holding init's single zero
	 * byte leaves them as they were.
	 */
	public static void load(int slot){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+(REC_SAVE+slot)+".dat"));
			if (in.readByte()==1){
				Saver.level = in.readInt();
				Saver.episode = in.readInt();
				// Reads exactly Map.WEAPON_NUM and Map.PERK_NUM values, so the layout must match
				// the array lengths that save was given.
				for (int i=0;i<Map.WEAPON_NUM;i++){
					weaponsNum[i]=in.readInt();
				}
				for (int i=0;i<Map.PERK_NUM;i++){
					perkNum[i]=in.readInt();
				}
				Saver.cash=in.readInt();
				Saver.hp=in.readInt();
				Saver.armor=in.readInt();
			}
			in.close();
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}	
	}
	
	/**
	 * Returns true only when the slot file exists and its first byte is 1; a missing or unreadable
	 * file is reported and gives false.
	 */
	public static boolean isGameSaved(int slot){
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+(REC_SAVE+slot)+".dat"));
			boolean saved = in.readByte()==1;
			in.close();
			if (saved) return true;
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}
		return false;
	}
	
	public static void setSound(int sound){
		// Music stops before a value of 0 is stored; after any value is stored, DispManager.play
		// is called again with the current music file.
		if (sound==0) DispManager.stopMusic();
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out;
			out = new DataOutputStream(baos);
			out.writeInt(sound);
			File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SOUND+".dat");
			OutputStream os=new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
			Saver.sound=sound;
			DispManager.play(DispManager.musicFileName, false);
		}catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(e);
		}		
	}
	
	public static int getSound() {
		return sound;
	}

	private static int loadSound(){
			try{
	    	DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_SOUND+".dat"));
				return in.readInt();
			}catch (Throwable e) {
				e.printStackTrace();
				DispManager.reportError(e);
				return 0;
			}
		}
		
		public static void setVibra(boolean on){
			try{
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    DataOutputStream out;
				out = new DataOutputStream(baos);
				// Stored as byte 1 or 0; loadVibra treats any byte other than 1 as off.
				out.writeByte(on?1:0);
				File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_VIBRA+".dat");
				OutputStream os=new FileOutputStream(file);
				os.write(baos.toByteArray());
				os.close();
				Saver.vibraOn=on;
			}catch (Throwable e) {
				e.printStackTrace();
				DispManager.reportError(e);
			}	
		}
		
		public static boolean getVibra() {
			return vibraOn;
		}

		private static boolean loadVibra(){
			try{
	    	DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_VIBRA+".dat"));
				return in.readByte()==1;
			}catch (Throwable e) {
				e.printStackTrace();
				DispManager.reportError(e);
				return false;
			}
		}
		
		/**
		 * Builds a code from the stored id, which loadId creates on first use. It raises the id to
		 * the power 113 modulo n, encodes the result with encodeToCode, appends a 4-character
		 * checksum of that encoding and groups the text with dashes.
		 */
		public static String getCode() {
			MutableBigInteger n = MutableBigInteger.createFrom("753943457182362591208836952674797");
			MutableBigInteger d = MutableBigInteger.createFrom("113");
			MutableBigInteger m = MutableBigInteger.createFrom(""+loadId());
			MutableBigInteger t = m.powMod(d, n);
			System.out.println("ciphered="+t);
			String coded = t.encodeToCode();
			String full = coded+getCodedChecksum(coded,4);
			// group the code in blocks of four characters
			String s2 = "";
			// A dash goes before every fourth character except the first, so the 10 characters
			// abcdefghij become abcd-efgh-ij, with no leading or trailing dash.
			for (int i = 0; i< full.length();i++) {
				if (i%4==0&&i>0) s2 += '-';
				s2 += full.charAt(i);
			}
			System.out.println("code="+s2);
			return s2;    						
		}
		
		/**
		 * The alphabet has 64 characters, so m is 64 to the power len, 16777216 for len 4; m fits
		 * in an int only for len up to 5. The checksum modulo m is encoded and then left-padded
		 * with 'a' until it is at least len characters long.
		 */
		public static String getCodedChecksum(String s, int len) {
			MutableBigInteger b = MutableBigInteger.createFrom(""+createChecksum(s));
			int m = 1;
			for (int i = 0; i< len;i++) m *= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,".length();
		  	String s1 = b.mod(MutableBigInteger.createFrom(""+m)).encodeToCode();
	  		while (s1.length()<len) s1 = ""+"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,".charAt(0)+s1;
			return s1;    						
		}
		
		/**
		 * XORs each character shifted left by its position modulo 8. For "ab" this gives 97 ^
		 * (98<<1) = 97 ^ 196 = 165. An empty string gives 0.
		 */
		public static long createChecksum(String s) {
			int s1 = 0;
			for (int i = 0; i< s.length();i++) {
				s1 ^= s.charAt(i)<<(i%8);
			}
			return s1;
		}
		/**
		 * Decodes s, raises it to the power 113 modulo a second modulus, removes every '-' from
		 * the decimal result and compares that with the stored id as text. An empty string, or a
		 * string for which fromCode returns null, gives false.
		 */
		public static boolean isValid(String s) {
			if (s.length()!=0) {
				MutableBigInteger n = MutableBigInteger.createFrom("2862582631185402181408122272316401");
				MutableBigInteger d = MutableBigInteger.createFrom("113");
				MutableBigInteger m = MutableBigInteger.fromCode(s);
				if (m != null) {
					String s2 = ""+m.powMod(d, n);
					while (s2.indexOf('-')!= -1) s2 = s2.substring(0,s2.indexOf('-'))+s2.substring(s2.indexOf('-')+1);
					return (""+loadId()).equals(s2);
				}
			}
			return false;
		}
		
		/**
		 * A nonzero flag byte is followed by the stored long. A zero flag, as init leaves it,
		 * causes a new id to be drawn from a Random seeded with the current time XOR
		 * DispManager.lastKey and stored with flag 1, so later calls return the same id. Returns 0
		 * on failure.
		 */
		public static long loadId() {
			try{
		    	DataInputStream in = new DataInputStream(new FileInputStream(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_ID+".dat"));
				byte flag = in.readByte();
				if (flag!=0) {
					return in.readLong();
				}else{
					Random rnd=new Random(System.currentTimeMillis()^DispManager.lastKey);
					long l=Math.abs(rnd.nextLong());
					saveId(l);
					return l;
				}
			}catch (Throwable e) {
				e.printStackTrace();
				DispManager.reportError(e);
				return 0;
			}
		}
		
		/**
		 * Writes the layout that loadId reads: flag byte 1, then the id as an 8-byte long.
		 */
		private static void saveId(long id) {
			try{
			    ByteArrayOutputStream bais = new ByteArrayOutputStream();
			    DataOutputStream out;
				out = new DataOutputStream(bais);
				out.writeByte(1);
				out.writeLong(id);
				File file=new File(DispManager.getManager().getContext().getFilesDir()+"/"+Saver.REC_ID+".dat");
				OutputStream os=new FileOutputStream(file);
				os.write(bais.toByteArray());
				os.close();
			}catch (Throwable e) {
				e.printStackTrace();
				DispManager.reportError(e);
			}	
			
		}
	}
