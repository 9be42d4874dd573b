/*
 * Splits text from a Reader into typed tokens with a table-driven automaton, picking the longest
 * match. Static tables are unpacked at class load. They map each code point to a character class
 * through a two-level page lookup, give each state a row in a flat transition table, flag
 * accepting and stop-early states, and assign an action to each accepting state. nextToken drives
 * the automaton over a growable char buffer that fillBuffer refills, and the lexical state set by
 * earlier actions picks the start state of the next match. reset must supply a reader before the
 * first nextToken, since the reader field is set nowhere else.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

public final class TokenScanner extends AbstractScanner {
    /**
     * Start state for each lexical state, indexed by lexicalState; the actions in nextToken set it
     * only to 0, 2, 4, 6 or 8, which give start states 0 to 4.
     */
    private static final int[] initialStates = {
            0, 0, 1, 1, 2, 2, 3, 3, 4, 4
    };
    /**
     * High level of the class lookup, indexed by code point shifted right by 8; its 0x1100 entries
     * cover every code point up to 0x10FFFF, whose top index is 0x10FF.
     */
    private static final int[] charPageMap = buildCharPageMap();

	/**
	 * Unpacks run-length pairs from src: a repeat count, then a value written that many times, so
	 * the pair (3, 7) writes 7, 7, 7. The do-while writes at least once, so a count of 0 still
	 * writes one entry.
	 */
	private static int[] buildCharPageMap() {
		int[] table = new int[0x1100];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length();
		while (i < count) {
			int repeat = src.charAt(i++);
			int value = src.charAt(i++);
			do table[j++] = value; while (--repeat > 0);
		}
		return table;
	}
    /**
     * Low level of the class lookup: code points below 256 index it directly, while others combine
     * their low byte with a block base from charPageMap.
     */
    private static final int[] charClassTable = buildCharClassTable();
	private static int[] buildCharClassTable() {
		int[] table = new int[0x1B00];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length();
		while (i < count) {
			int repeat = src.charAt(i++);
			int value = src.charAt(i++);
			do table[j++] = value; while (--repeat > 0);
		}
		return table;
	}
    /**
     * Action number for each of the 0x39 (57) automaton states, read for the last accepting state
     * and dispatched by the switch in nextToken.
     */
    private static final int[] actionCodes = buildActionCodes();
	private static int[] buildActionCodes() {
		int[] table = new int[0x39];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length();
		while (i < count) {
			int repeat = src.charAt(i++);
			int value = src.charAt(i++);
			do table[j++] = value; while (--repeat > 0);
		}
		return table;
	}
    /**
     * Start index of each state's row in transitionTable, so that the next state is
     * transitionTable[rowOffsets[state] + class].
     */
    private static final int[] rowOffsets = buildRowOffsets();
	/**
	 * Unlike the run-length tables, each entry takes two chars, the high 16 bits and then the low
	 * 16, so chars 0x0001, 0x0002 give 65538. The count is length minus 1, so a trailing odd char
	 * is never read as half a pair.
	 */
	private static int[] buildRowOffsets() {
		int[] table = new int[0x39];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length() - 1;
		while (i < count) {
			int hi = src.charAt(i++) << 16;
			table[j++] = hi | src.charAt(i++);
		}
		return table;
	}
    /**
     * Flat table of next states, -1 meaning no transition from that state on that class.
     */
    private static final int[] transitionTable = buildTransitions();
	private static int[] buildTransitions() {
		int[] table = new int[0x410];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length();
		while (i < count) {
			int repeat = src.charAt(i++);
			int value = src.charAt(i++);
			// Values are stored plus one, so a stored 0 becomes -1 (no transition) and a stored 5
			// becomes state 4.
			value -= 1;
			do table[j++] = value; while (--repeat > 0);
		}
		return table;
	}
    /**
     * Indexed by the code given to throwInternalError: 0 is the fallback for unknown codes, 1 a
     * failed match, 2 an oversized pushback.
     */
    private static final String[] errorMessages = {
            "Unknown internal scanner error",
            "Error: could not match input",
            "Error: pushback value was too large"
    };
    /**
     * Bit flags per state: bit 1 marks an accepting state, and bit 8 on an accepting state ends
     * the match at once without trying longer input.
     */
    private static final int[] stateFlags = buildStateFlags();
	private static int[] buildStateFlags() {
		int[] table = new int[0x39];
		int i = 0;                                          /* index in packed string  */
		int j = 0;                                          /* index in unpacked array */
		String src = "";
		int count = src.length();
		while (i < count) {
			int repeat = src.charAt(i++);
			int value = src.charAt(i++);
			do table[j++] = value; while (--repeat > 0);
		}
		return table;
	}

    private Reader reader;
    private int currentState;  /* the current state of the DFA */

    /**
     * Selects the start state in initialStates; token actions change it between matches.
     */
    private int lexicalState = 0;
    /**
     * Starts at 16384 chars, since maxBufferSize never caps it, and doubles whenever one token
     * fills it.
     */
    private char[] buffer = new char[Math.min(16384, maxBufferSize())];
    private int cursor; /* the textposition at the last accepting state */
    private int markedPos;  /* the current position in the buffer */
    private int tokenStart; /* beginning of the token text in the buffer */
    private int bufferEnd;  /* end of the valid text in the buffer */
    /**
     * Set once end of input is hit before any char of a token, so later reads past bufferEnd give
     * end of input without calling the reader.
     */
    private boolean eofReached;
    private int pendingCharCount = 0; /* for surrogate pair when reader ends while buffer is full. */

    // To count lines and columns
    private int lineNumber;
    private int columnNumber;
    private long position;     /* number of input chars read before the current token */
    private boolean atLineStart = true;
    private boolean closed;

	/**
	 * Offset of the current token's first char in the whole input; the count is kept as
	 * differences, so buffer shifts don't disturb it. For input "ab c" split as "ab", " ", "c", it
	 * is 0, then 2, then 3.
	 */
	@Override
	public int getPosition() {
		return (int)position;
	}

	/**
	 * With Integer.MAX_VALUE, the 16384 start size always wins in Math.min and growth has no cap.
	 */
	private int maxBufferSize() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Growth is always allowed, so a full buffer is doubled rather than reported full.
	 */
	private boolean canGrowBuffer() {
		return true;
	}

	/** Maps a code point to its character class through the two-level table. */
	private static int charClassOf(int cp) {
		// A code point equals its low byte only below 256; otherwise the low byte is ORed onto the
		// block base from charPageMap[cp >> 8].
		final int low = cp & 0xFF;
		return low == cp
				? charClassTable[low]
				: charClassTable[charPageMap[cp >> 8] | low];
	}

	/**
	 * Makes room and reads more input, returning true at end of input and false when chars were
	 * added. It first slides the current token down to index 0, moving markedPos and cursor by the
	 * same amount so they still point at the same chars. With tokenStart 100 and bufferEnd 16384,
	 * 16284 chars move and every position drops by 100. If the buffer is still full it doubles,
	 * and then it reads into the free tail.
	 */
	private boolean fillBuffer() {
		try {
			if (tokenStart > 0) {
				// A high surrogate held back by the last read is counted back into the valid text
				// before the shift, so it moves with the rest.
				bufferEnd += pendingCharCount;
				pendingCharCount = 0;
				System.arraycopy(buffer, tokenStart, buffer, 0, bufferEnd - tokenStart);
				bufferEnd -= tokenStart;
				markedPos -= tokenStart;
				cursor -= tokenStart;
				tokenStart = 0;
			}

			// The scan position has reached the end of usable space even after the shift, so the
			// buffer doubles, say from 16384 to 32768 chars.
			if (markedPos >= buffer.length - pendingCharCount && canGrowBuffer()) {
				// buffer is full, grow it
				char[] newBuffer = new char[Math.min(buffer.length * 2, maxBufferSize())];
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
				buffer = newBuffer;
				bufferEnd += pendingCharCount;
				pendingCharCount = 0;
			}

			int free = buffer.length - bufferEnd;
			int charsRead = reader.read(buffer, bufferEnd, free);

			// A read of zero chars is rejected: with no free space it reports the buffer limit,
			// otherwise an IOException blames the reader.
			if (charsRead == 0) {
				if (free == 0) {
					throw new EOFException("Scan buffer limit reached [" + buffer.length + "");
				} else {
					throw new IOException("Reader returned 0 characters. See JFlex examples/zero-reader for a workaround.");
				}
			}
			if (charsRead > 0) {
				bufferEnd += charsRead;
				// A chunk ending in a high surrogate would split a code point. If the read filled
				// the buffer, that char is held back outside bufferEnd through pendingCharCount;
				// otherwise one more char is read to complete the pair, and end of input there
				// returns true.
				if (Character.isHighSurrogate(buffer[bufferEnd - 1])) {
					if (charsRead == free) {
						bufferEnd--;
						pendingCharCount = 1;
					} else {
						int c = reader.read();
						if (c == -1) {
							return true;
						} else {
							buffer[bufferEnd++] = (char) c;
						}
					}
				}

				return false;
			}

			// charsRead is -1 here, meaning the reader is at end of input.
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Starts scanning a new reader from lexical state 0 with every position cleared, and shrinks a
	 * grown buffer back to 16384 chars; old buffer contents stay but count as invalid because
	 * bufferEnd is 0.
	 */
	@Override
	public final void reset(Reader reader) {
		this.reader = reader;

		closed = false;
		resetState();
		lexicalState = 0;
		final int size = Math.min(16384, maxBufferSize());
		if (buffer.length > size) {
			buffer = new char[size];
		}
	}

	/**
	 * Clears positions, counters and the end-of-input flag but leaves lexicalState and the buffer,
	 * which reset handles.
	 */
	private final void resetState() {
		atLineStart = true;
		eofReached = false;
		markedPos = cursor = tokenStart = bufferEnd = pendingCharCount = lineNumber = columnNumber = 0;
		position = 0;
	}

	/**
	 * Takes effect from the next match, because the start state is read only when a match begins.
	 */
	public final void setState(int newState) {
		lexicalState = newState;
	}

	/**
	 * Copies the chars from tokenStart up to cursor, so after pushBack it leaves out the
	 * pushed-back tail.
	 */
	public final String getMatchedText() {
		return new String(buffer, tokenStart, cursor - tokenStart);
	}

    @Override
    public final int getMatchLength() {
        return cursor - tokenStart;
    }

    /**
     * Any code outside errorMessages falls back to entry 0 through the caught index exception; the
     * method always ends by throwing an Error.
     */
    private static void throwInternalError(int errorCode) {
        String message;
        try {
            message = errorMessages[errorCode];
        } catch (ArrayIndexOutOfBoundsException ignore) {
            message = errorMessages[0];
        }
        throw new Error(message);
    }

	/**
	 * Gives the last n matched chars back by moving cursor; the next match starts there and the
	 * position count leaves them out. A 5-char match with pushBack(3) keeps 2 chars, and more than
	 * the match length throws an Error.
	 */
	public void pushBack(int pushbackLength) {
		if (pushbackLength > getMatchLength()) {
			throwInternalError(2);
		}
		cursor -= pushbackLength;
	}

    /**
     * Returns the next token, or null once input runs out at a token boundary. Each pass starts at
     * cursor and steps through the automaton one code point at a time, remembering the last
     * accepting state and where it ended (lastCAP), so the longest match wins. When no transition
     * exists it falls back to lastCAP and runs that state's action. Actions that build no token
     * make it loop and scan again.
     */
    @Override
    public Token nextToken() {
        // Buffer and end are cached in locals; fillBuffer may shift or replace the array, so they
        // are reloaded after every refill.
        char[] localBuffer = this.buffer;
        int bufferEnd = this.bufferEnd;
        final int[] transition = TokenScanner.transitionTable;
		final int[] rowOffset = TokenScanner.rowOffsets;
        final int[] flagsArray = TokenScanner.stateFlags;
        while (true) {
            int position = this.cursor;
            // Adds the length of the previous match, skipped text included, to the absolute
            // position before tokenStart moves up.
            this.position += position - tokenStart;
            this.tokenStart = position;
            this.markedPos = position;
            int lastCAP = position;
            this.currentState = initialStates[lexicalState];
            int lastAcceptingState = -1;
            int state = this.currentState;
	    	// A start state can itself accept, which allows an empty match ending at the start.
	    	if ((flagsArray[state] & 1) == 1) {
	    		lastAcceptingState = this.currentState;
	    	}

	    	int cp;
	    	while (true) {
	    		// Reads a whole code point, so a surrogate pair advances two chars and gets one
	    		// class; fillBuffer's surrogate handling keeps a pair from being split at
	    		// bufferEnd.
	    		if(position < bufferEnd) {
    				cp = Character.codePointAt(localBuffer, position, bufferEnd);
    				position += Character.charCount(cp);
    			} else if(eofReached) {
    				cp = -1;
    				break;
    			} else {
    				// store back cached positions
    				this.markedPos = position;
    				this.cursor = lastCAP;

    				boolean eof = fillBuffer();

    				position = this.markedPos;
    				lastCAP = this.cursor;
    				localBuffer = this.buffer;
    				bufferEnd = this.bufferEnd; 

    				if(eof) {
    					cp = -1;
    					break;
    				} else {
    					cp = Character.codePointAt(localBuffer, position, bufferEnd);
    					position += Character.charCount(cp);
    				}
    			}

	    		// For class 3 in state 5, the next state is transitionTable[rowOffsets[5] + 3].
	    		int mappedClass = charClassOf(cp);
    			int tableIndex = rowOffset[this.currentState] + mappedClass;
    			int nextState = transition[tableIndex];

    			if (nextState == -1) {
                    break;
				}
                this.currentState = nextState;
	    		int currentFlags = flagsArray[this.currentState];

	    		// Records the latest accepting state and its end so the match can fall back to it
	    		// if later input fails.
	    		if((currentFlags & 1) == 1) {
		    		lastAcceptingState = this.currentState;
	    			lastCAP = position;
	    			
	    			if((currentFlags & 8) == 8)
	    				break;
	    		}
	    	}

	    	// store back cached position 
			this.cursor = lastCAP;

			// End of input came before this token consumed any char: end of input is recorded and,
			// for each lexical state the actions set, null is returned.
			if (cp == -1 && this.tokenStart == this.markedPos) {
				eofReached = true;
	    		switch (lexicalState) {
	    			case 0:
	    			case 2:
	    			case 4:
	    			case 6:
	    			case 8:
						return null;
	    			case 58:
	    			case 59:
	    			case 60:
	    			case 61:
	    			case 62:
						continue;
	    			default:
						return null;
				}
			}

			// Stays -1 when no accepting state was seen, which falls to the default case and
			// throws the could-not-match Error.
			int currentAction = -1;
			if (lastAcceptingState >= 0) { // if there's at least one accepting state
                currentAction = actionCodes[lastAcceptingState];
			}

            // Actions may switch lexical state before building the token. The second createToken
            // argument is 1, 2, 4 or 3 when entering state 6, 8, 2 or 4, and negative when
            // returning to 0, except action 13, which passes -1 without changing state.
            switch (currentAction) {
	        case 1: {
	           throw new Error("Illegal character <" + getMatchedText() + "");
	        }
	        case 2: {
	           setState(0);
				return createToken(TokenType.TYPE);
	        }
	        case 3: {
	           setState(6);
				return createToken(TokenType.TYPE, 1);
	        }
	        case 4: {
	           return createToken(TokenType.STRING);
	        }
	        case 5: {
	           setState(0);
				return createToken(TokenType.TYPE, -1);
	        }
	        case 6: {
	           return createToken(TokenType.IDENTIFIER);
	        }
	        case 7: {
	           setState(0);
				return createToken(TokenType.TYPE2, -2);
	        }
	        case 8: {
	           return createToken(TokenType.KEYWORD2);
	        }
	        case 9: {
	           setState(8);
				return createToken(TokenType.TYPE2, 2);
	        }
	        case 10: {
	           setState(0);
				return createToken(TokenType.COMMENT2, -4);
	        }
	        case 11: {
	           setState(0);
				return createToken(TokenType.COMMENT2, -3);
	        }
	        case 12: {
	           setState(2);
				return createToken(TokenType.COMMENT2, 4);
	        }
	        case 13: {
	           return createToken(TokenType.TYPE, -1);
	        }
	        case 14: {
	           // Gives back the last three matched chars so they are scanned again at the start of
	           // the next match; only the chars before them stay in this match.
	           pushBack(3);
				return createToken(TokenType.COMMENT);
	        }
	        case 15: {
	           setState(4);
				return createToken(TokenType.COMMENT2, 3);
	        }
    			// Actions 16 to 30 build no token: the loop discards the matched text and scans on
    			// from its end.
    			case 16: break;
	    		case 17: break;
    			case 18: break;
	    		case 19: break;
    			case 20: break;
	    		case 21: break;
    			case 22: break;
	    		case 23: break;
					case 24: break;
					case 25: break;
					case 26: break;
					case 27: break;
					case 28: break;
					case 29: break;	
					case 30: break;
                default:
					throwInternalError(1);
					break;
			}
		}
	}

	/**
	 * Throws any Throwable, checked ones included, without declaring it, because the cast to T is
	 * erased and the original object is thrown unchanged. The RuntimeException return type only
	 * lets callers write throw sneakyThrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
