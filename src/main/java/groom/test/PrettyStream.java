package groom.test;

import java.io.PrintStream;

// Prefixes every printed line with the index of the running test
    public class PrettyStream extends PrintStream {
    	private String prepend = "";
        public PrettyStream(){        	
            super(System.out);
        }
        
        public void setPrepend(int iIndex) {
        	prepend = "["+iIndex+"] ";
        }
        
        @Override
        public void println(String out) {
            super.println(prepend + out);
        }
    }
