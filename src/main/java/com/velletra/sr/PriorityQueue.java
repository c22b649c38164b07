/*
 * Min-heap of longs in a fixed array, where pos counts the stored values and the children of index
 * i sit at 2i+1 and 2i+2; add sifts the new value up, and pop moves the last value to the root and
 * sifts it down.
 */
package com.velletra.sr;

public class PriorityQueue {
	int pos;
	long[] el;
	public PriorityQueue(int size){
		el=new long[size];
	}
	public void add(long n){
		el[pos]=n;
		int nt,t=pos;
		while(t>0){
			nt=(t-1)>>1;
			if(el[t]<el[nt]){
				el[t]=el[nt];
				el[nt]=n;
				t=nt;
			} else {
				break;
			}
		}
		pos++;
	}
	public long peek(){
		return el[0];
	}
	public long pop(){
		long r=el[0];
		pos--;
		// el[pos] still holds the value being sifted down, so the comparisons below read it there.
		el[0]=el[pos];//last element
		int t=0;
		while(LEFT(t)<pos){
			int ri=LEFT(t);
			int le=RIGHT(t);
			if(ri<pos && el[le]>el[ri])le=ri;
			if(el[le]>el[pos])break;
			el[t]=el[le];
			el[le]=el[pos];
			t=le;
		}
		return r;
	}
	public static final int LEFT(int parent){
		return (parent<<1)+1;
	}
	public static final int RIGHT(int parent){
		return (parent<<1)+2;
	}
	public String toString(){
		String s="";
		for(int i=0;i<pos;++i)
			s+=el[i]+" ";
		s+='\n';
		return s;
	}
}
