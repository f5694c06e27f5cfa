/*
 * Hands out chart colors in sequence from a fixed table of palettes, optionally led by, or steered
 * away from, colors already used by data points. Each getNextColor call reads the color at
 * colorIndex through getXthColor and then advances colorIndex. getXthColor spills past the end of
 * one palette into the next and returns a random palette color once the index passes the combined
 * size of all palettes. When the mapped flag is set, getNextColor skips any palette color within
 * the similarity threshold of a data point color. getRandomGrayScale shares colorIndex with
 * getNextColor, so mixing the two moves one common position.
 */
package sellerio.chart;

import java.awt.Color;

public class ChartColorSet {
       
    /**
     * Position in the combined color sequence, starting at 0; getNextColor moves it forward and
     * resetColorIndex or a reset flag puts it back to 0.
     */
    private int colorIndex;
    /**
     * Palette in colorSetArr where the sequence starts; getXthColor treats an out-of-range value
     * as 0 at lookup time.
     */
    private int colorSetIndex;
    /**
     * Starts as an empty array rather than null, so length checks in getNextColor need no null
     * test; setChartDataPointsColors keeps that rule.
     */
    private Color[] chartDataPointsColors = new Color[0];    
    /**
     * Chooses how chartDataPointsColors is used: when false they are returned first, in order, for
     * the leading indices; when true they become colors that palette picks must keep away from.
     */
    private boolean isDataPointsColorsMapped = false;        
    
    /**
     * Palette used by a new set built with false.
     */
    private static final int DEFAULT_COLOR_SET_INDEX = 0; 
    /**
     * Palette used by a new set built with true.
     */
    private static final int DEFAULT_SECOND_VALUE_COLOR_SET_INDEX = 6; 
    
    /**
     * Largest summed per-channel RGB distance at which two colors still count as too similar.
     */
    private static final int COLOR_COMPARISON_THRESHOLD = 10;
         
    public ChartColorSet ( boolean isSecondValueColorSet ) {         
        
        if ( isSecondValueColorSet ) colorSetIndex = DEFAULT_SECOND_VALUE_COLOR_SET_INDEX;
        else colorSetIndex = DEFAULT_COLOR_SET_INDEX;            
        colorIndex = 0;        
    }
    
    /**
     * The copy gets its own clone of the data point color array, so replacing an entry in one
     * array does not change the other; only the palette, the flag and the colors carry over, and
     * the position starts again at 0.
     */
    public ChartColorSet cloneAndResetColorIndex() {
        
        // The palette chosen by this constructor call is overwritten on the next line, so false
        // here has no lasting effect.
        ChartColorSet cSet = new ChartColorSet( false );
        cSet.colorSetIndex = this.colorSetIndex;
        cSet.isDataPointsColorsMapped = this.isDataPointsColorsMapped;
        cSet.chartDataPointsColors = this.chartDataPointsColors.clone();
        cSet.colorIndex = 0;
        return cSet;
    }
    
    /**
     * Draws palette indices uniformly from 0 to colorSetArr.length - 1 until one differs from the
     * palette in use, so the result always changes palette.
     */
    public void setRandomColorSet( boolean resetColorIndex ) {
        
        int curColorSet = colorSetIndex;
        int i = 0;
        // keep drawing until a color set different from the current one is picked
        while ( curColorSet == colorSetIndex || colorSetArr.length < 2 || i == 10000 )  {
            
            colorSetIndex = (int)( Math.random() * ( colorSetArr.length ) );
            i++;
        }
        
        if ( resetColorIndex ) colorIndex = 0;        
    }
       
    // if chartDataPointsColors is set and colorIndex is within its range,
    // returns chartDataPointsColors[ colorIndex ], otherwise iterates through color arrays.
    public Color getNextColor() {
        
        // Reads the candidate first so that, past the end of all palettes, the random color from
        // getXthColor is returned without moving colorIndex.
        Color color = getXthColor( colorIndex, colorSetIndex, true );
        
        if ( colorIndex >= TOTAL_NUMBER_OF_AVAILABLE_COLORS ) return color;
          
        // Avoidance only applies in mapped mode and when there is at least one data point color to
        // compare with.
        if ( isDataPointsColorsMapped() && chartDataPointsColors.length > 0 )  {
                      
            int j = 0;
            boolean newColorOK = false;
            // Each rejected candidate moves colorIndex one step and reads the next color; after
            // 100 rejections the last candidate is kept even if it is similar.
            while ( !newColorOK && j != 100 ) {
                
                boolean generateNewColor = false;
                for (Color chartDataPointsColor : chartDataPointsColors) {
                    
                    if (checkColorsSimilarity(color, chartDataPointsColor)) {
                        // too close to a data point color, try the next one
                        generateNewColor = true;
                        break;
                    }
                }
                
                if ( !generateNewColor ) newColorOK = true;
                else {
                    
                    colorIndex++;
                    color = getXthColor( colorIndex, colorSetIndex, true );
                    j++;
                }
            }           
        }
        
        // Moves past the color just returned, so with skipping the position can advance by more
        // than one per call.
        colorIndex++;
        return color;        
    }
    
    /**
     * Takes the next color from the sequence. If c is a QbPattern, it wraps that color in a new
     * QbPattern with the same pattern type, copying the pattern image only for the custom type.
     * Otherwise it returns the plain color.
     */
    public Color getNextColor( Color c ) {
        
        Color tmpColor = getNextColor();
        
        if ( c instanceof QbPattern ) {
            
            QbPattern newColor = new QbPattern ( tmpColor , ((QbPattern)c).getPatternTypeID() );
            if ( newColor.getPatternTypeID() == QbPattern.CUSTOMPATTERN ) 
                newColor.setPatternImage( ((QbPattern)c).getPatternImage() );                
            return newColor;
        }
        
        return tmpColor;
    }
    
    public void resetColorIndex() {
        
        colorIndex = 0;
    }
    
    /**
     * Indexes at or past the number of palettes fall back to 0; a negative index is stored as
     * given and is read as 0 by getXthColor.
     */
    public void setColorSetIndex ( int index ) { 
        
        if ( index >= colorSetArr.length ) index = 0;
        colorSetIndex = index; 
    }
    
    public void setDataPointsColorsMapped ( boolean isDataPointsColorsMapped ) {
        
        this.isDataPointsColorsMapped = isDataPointsColorsMapped;
    }        
    
    public int getColorSetIndex() { return colorSetIndex; }
    
    public boolean isDataPointsColorsMapped() { return isDataPointsColorsMapped; }
    
    /**
     * Picks a palette and then an entry within it, each with Math.random scaled by one less than
     * the length and truncated.
     */
    public static Color getRandomColor () {
        
        int rand1 = (int)( Math.random() * (double)( colorSetArr.length - 1 ) );
        return colorSetArr[ rand1 ][ (int)( Math.random() * (double)( colorSetArr[ rand1 ].length - 1 ) ) ];
    }
    
    /* 
     * returns gray scale color with brightness in the range [0,1] 
     */
    public Color getRandomGrayScale () {
                
        // Brightness rises with colorIndex over the length of the first palette (16 entries). For
        // example, index 3 gives 3/16 = 0.1875, and because 3 is odd it is flipped to 0.8125, so
        // neighbouring calls alternate between dark and light.
        float val = (float) colorIndex / (float) colorSetArr[0].length;
        
        if ( ( colorIndex % 2 ) == 1 ) val = 1F - val;
        
        // Saturation 0 makes the hue irrelevant, giving a gray of the chosen brightness.
        Color tmpColor =  Color.getHSBColor( 1F , 0F , val );
        
        // Advances and wraps colorIndex modulo 16, so the gray sequence repeats every 16 calls and
        // leaves the shared index in that range.
        colorIndex = ++colorIndex % colorSetArr[0].length;
        
        return tmpColor;
    }    
        
    public Color[] getChartDataPointsColors() {
        
        return chartDataPointsColors;
    }        
    
    /**
     * Null is stored as an empty array so the length checks in getNextColor and getXthColor never
     * see null.
     */
    public void setChartDataPointsColors( Color[] colors ) {
        
        if ( colors == null ) chartDataPointsColors = new Color[0];
        else chartDataPointsColors = colors;
    }
    
    /**
     * Resolves an overall sequence position to a color. Negative positions become 0, positions at
     * or past TOTAL_NUMBER_OF_AVAILABLE_COLORS give a random color, and an invalid palette index
     * becomes 0. In unmapped mode the top-level call serves data point colors for positions below
     * their count. Otherwise a position beyond the current palette subtracts that palette's length
     * and recurses into the next one.
     */
    private Color getXthColor ( int colorIndex, int colSetIndex, boolean useChartDataPointsColors) { 
        
        if ( colorIndex < 0 ) colorIndex = 0;
        
        if ( colorIndex >= TOTAL_NUMBER_OF_AVAILABLE_COLORS ) return ChartColorSet.getRandomColor();
        
        if ( colSetIndex >= colorSetArr.length || colSetIndex < 0 ) colSetIndex = 0;
                
        // Only the outermost call passes true; the recursive calls below pass false, so data point
        // colors are never served for positions that have spilled into a later palette.
        if ( useChartDataPointsColors && 
                chartDataPointsColors != null &&
                colorIndex < chartDataPointsColors.length && 
                !isDataPointsColorsMapped() ) 
            return chartDataPointsColors[ colorIndex ];
                
        if ( colorIndex >= colorSetArr[ colSetIndex ].length ) 
            
            return getXthColor( colorIndex - colorSetArr[ colSetIndex ].length, colSetIndex + 1, false );
        else 
            return colorSetArr[ colSetIndex ][ colorIndex ];                               
    }
        
    /**
     * Sums the absolute red, green and blue differences. For example, (100,100,100) against
     * (103,104,102) gives 3+4+2 = 9, which is within the threshold of 10, so the colors count as
     * similar.
     */
    private boolean checkColorsSimilarity ( Color cA, Color cB ) {
        
        int differences = 0;
        differences += Math.abs( cA.getRed() - cB.getRed() );
        differences += Math.abs( cA.getGreen() - cB.getGreen() );
        differences += Math.abs( cA.getBlue() - cB.getBlue() );
        
        return ( differences <= COLOR_COMPARISON_THRESHOLD );
    } 
          
    
    /**
     * Palettes 0 to 6 hold 16 colors and palettes 7 to 18 hold 8, so the sequence length differs
     * by palette, and getXthColor walks them by subtracting each palette's own length.
     */
    public final static Color[][] colorSetArr = new Color[][] {
            //Bright colorSet, //0        
            {       
                new Color( 43, 182, 235 ), 
                new Color( 137, 194, 61 ), 
                new Color( 251, 218, 94 ),
                new Color( 226, 62, 68 ),  
                new Color( 241, 163, 67 ),
                new Color( 24, 134, 212 ),         
                new Color( 0, 149, 71 ),                 
                new Color( 167, 90, 166 ), 
                new Color( 149, 219, 245 ), 
                new Color( 196, 225, 158 ),
                new Color( 253, 237, 174 ),
                new Color( 241, 158, 161 ),
                new Color( 247, 233, 215 ),
                new Color( 139, 195, 233 ),
                new Color( 128, 202, 163 ),                
                new Color( 211, 172, 211 )
            },            
            //Pastel colorSet, //1
            {
                new Color( 87, 91, 239 ),// PURPLE // PASTELS              
                new Color( 254, 190, 22 ),// ORANGE
                new Color( 102, 185, 18 ),// dark GREEN
                new Color( 232, 62, 127 ),// magenta
                new Color( 25, 29, 175 ),// dark blue
                new Color( 254, 128, 26 ),// dark orange
                new Color( 188, 230, 51 ),// light green
                new Color( 196, 198, 254 ),// light blue
                new Color( 141, 0, 255 ),// violet
                new Color( 254, 189, 220 ),// light magenta
                new Color( 45, 100, 22 ),// dark green
                new Color( 254, 226, 111 ),// yellow
                new Color( 255, 44, 0 ),// red
                new Color( 170, 170, 170 ),// gray
                new Color( 255, 255, 255 ),// white
                new Color( 248, 0, 255 )// bright magenta
            },

            //Preset 1 colorSet, //2
            {
                new Color( 255, 83, 23 ),    // red
                new Color( 0, 87, 150 ),     // bright blue
                new Color( 255, 218, 46 ),   // yellow
                new Color( 105, 171, 41 ),   // GREEN
                new Color( 142, 0, 47 ),     // dark red
                new Color( 147, 210, 255 ),  // pastel blue
                new Color( 65, 81, 8 ),      // dark green
                new Color( 186, 215, 0 ),    // bright green
                new Color( 93, 45, 128 ),    // dark purple
                new Color( 255, 164, 23 ),   // bright orange
                new Color( 206, 0, 19 ),     // red
                new Color( 0, 148, 216 ),    // bright blue
                new Color( 156, 231, 0 ),    // lime
                new Color( 0, 204, 102 ),    // bright green
                new Color( 49, 198, 1 ),     // bright green2
                new Color( 252, 228, 174 )   // cream
            },
            
            //Preset 2 colorSet, //3
            {
                new Color( 75, 150, 174 ),    // - blue 
                new Color( 254, 143, 28 ),    // - orange 2
                new Color( 154, 174, 75 ),    // - green
                new Color( 174, 75, 111 ),    // - burgundy 2
                new Color( 0, 91, 115 ),      // - dark blue
                new Color( 254, 211, 172 ),   // - sand
                new Color( 207, 101, 0 ),     // - brown 2
                new Color( 209, 218, 177 ),   // - light green
                new Color( 177, 208, 218 ),   // - pastel blue
                new Color( 125, 0, 52 ),      // - burgundy 1
                new Color( 218, 177, 190 ),   // - old rose
                new Color( 96, 117, 0 ),      // - olive green
                new Color( 85, 85, 85 ),      // dark gray
                new Color( 213, 213, 213 ),   // light gray
                new Color( 150, 150, 150 ),   // gray              
                new Color( 102, 0, 10 )       // - dark red
            },             
             
             // ? colorSet, //4
            {
                new Color( 251, 230, 90 ),  // amarillos BR
                new Color( 215, 45, 50 ),   // rojos BR
                new Color( 163, 254, 122 ),  // verdes BR
                new Color( 254, 143, 196 ), // rosas BR
                new Color( 183, 198, 250 ), // azules BR 
                new Color( 0, 152, 169 ),   //darkblue BR
                new Color( 243, 171, 51 ),  // oranges BR
                new Color( 118, 108, 241 ), // purples BR
                new Color( 145, 236, 244 ), // light blue BR
                new Color( 206, 0, 107 ),   // Crimson BR
                new Color( 38, 197, 119 ),  // jungle green
                new Color( 254, 112, 71 ),  // scarlet
                new Color( 128, 255, 179 ), // seafoam green
                new Color( 252, 119, 210 ), // Hot Pink                                  
                new Color( 255, 255, 255 ), // white
                new Color( 195, 174, 174 )  // grayish rose               
            }, 
                                
            
            // Beauty Blast colorSet, //5
            {
                new Color( 103, 61, 127 ), // dark purple
                new Color( 240, 220, 62 ), // yellow orange
                new Color( 135, 159, 85 ), // muted green
                new Color( 231, 83, 94 ),  // dark pink / salmon
                new Color( 217, 203, 245 ), // pale purple
                new Color( 240, 170, 64 ), // bright orange
                new Color( 100, 100, 77 ), // metallic
                new Color( 244, 242, 159 ),  // pale yellow
                new Color( 188, 44, 56 ),  // Burgundy
                new Color( 186, 206, 77 ), // neutral green
                new Color( 158, 127, 190 ), // soft purple
                new Color( 250, 190, 200 ),  // candy pink
                new Color( 252, 247, 218 ),  // cream
                new Color( 255, 174, 131 ), // peach
                new Color( 200, 200, 255 ), // Baby Blue
                new Color( 227, 212, 178 )  // Beige grey
            },
            

            //OLD Preset 1 colorSet, //6
            {
                new Color( 0, 87, 150 ), //BLUE
                new Color( 255, 191, 23 ), //YELLOW
                new Color( 70, 181, 53 ), //GREEN
                new Color( 233, 63, 128 ), //FAINT RED - COMPLEMENTARY
                new Color( 187, 227, 255 ), //LIGHT BLUE - COMPLEMENTARY
                new Color( 255, 129, 27 ), // ORANGE
                new Color( 0, 115, 51 ), //DARK GREEN
                new Color( 255, 227, 112 ), //YELLOW/RED COMPLEMENTARY
                new Color( 166, 0, 79 ), //RED+COMPLEMENTARY
                new Color( 189, 231, 52 ), //PALE GREEN
                new Color( 0, 148, 216 ), //BRIGHT BLUE
                new Color( 255, 190, 221 ), //RAW SALMON
                new Color( 241, 163, 67 ),
                new Color( 24, 134, 212 ),         
                new Color( 0, 149, 71 ),                 
                new Color( 167, 90, 166 ), 
            },
                        
              //Gradient by 2 colors colorSet, //7
            {
                new Color( 118, 42, 131 ),
                new Color( 153, 112, 171 ),
                new Color( 194, 165, 207 ),
                new Color( 231, 212, 232 ),
                new Color( 217, 240, 211 ),
                new Color( 166, 219, 160 ) ,
                new Color( 90, 174, 97 ),
                new Color( 27, 120, 55 )
                
            },
              // Gradient by the Full Spectrum colorSet, //8
            {
                new Color( 69, 117, 180 ),
                new Color( 116, 173, 209 ),
                new Color( 171, 217, 233 ),
                new Color( 224, 243, 248 ),
                new Color( 254, 224, 144 ),
                new Color( 253, 174, 97 ),
                new Color( 244, 109, 67 ),
                new Color( 215, 48, 39 )
                
            },
              //Gradient by brown to teal colorSet, //9
            {
                new Color( 140, 81, 10 ),
                new Color( 191, 129, 45 ),
                new Color( 223, 129, 125 ),
                new Color( 246, 232, 195 ),
                new Color( 199, 234, 229 ),
                new Color( 128, 205, 193 ),
                new Color( 53, 151, 143 ),
                new Color( 1, 102, 94 )
                
            },
              // by Pink to Green colorSet,  //10
            {
                new Color( 197, 27, 125 ),
                new Color( 222, 119, 174 ),
                new Color( 241, 182, 218 ),
                new Color( 253, 224, 239 ),
                new Color( 230, 245, 208 ),
                new Color( 184, 225, 134 ),
                new Color( 127, 188, 65 ),
                new Color( 77, 146, 33 )
                
            },
              // by Orange to Purple colorSet, //11
            {
                new Color( 179, 88, 6 ),
                new Color( 224, 130, 20 ),
                new Color( 253, 184, 99 ),
                new Color( 254, 224, 182 ),
                new Color( 216, 218, 235 ),
                new Color( 178, 171, 210 ),
                new Color( 128, 115, 172 ),
                new Color( 84, 39, 136 )
                
            },
              // by Grey to Red colorSet, //12
            {
                new Color( 77, 77, 77 ),
                new Color( 135, 135, 135 ),
                new Color( 186, 186, 186 ),
                new Color( 224, 224, 224 ),
                new Color( 253, 219, 199 ),
                new Color( 244, 165, 130 ),
                new Color( 214, 96, 77 ),
                new Color( 178, 24, 33 )
                
            },
             // by Blue to Yellow colorSet, //13
            {
                new Color( 12, 44, 132 ),
                new Color( 34, 94, 168 ),
                new Color( 29, 145, 192 ),
                new Color( 65, 182, 196 ),
                new Color( 127, 205, 187 ),
                new Color( 199, 233, 180 ),
                new Color( 237, 248, 177 ),
                new Color( 255, 255, 217 )
                
            },
            
             // by Green White colorSet, //14
            {
                new Color( 0, 90, 50 ),
                new Color( 35, 139, 69 ),
                new Color( 65, 171, 93 ),
                new Color( 116, 196, 118 ),
                new Color( 161, 217, 155 ),
                new Color( 199, 233, 192 ),
                new Color( 229, 245, 224 ),
                new Color( 247, 252, 245 )
                
            },
            
             // by Deep Purple colorSet, //15
            {
                new Color( 74, 20, 134 ),
                new Color( 106, 81, 163 ),
                new Color( 128, 125, 186 ),
                new Color( 158, 154, 200 ),
                new Color( 188, 189, 220 ),
                new Color( 218, 218, 235 ),
                new Color( 237, 235, 243 ),
                new Color( 250, 249, 251 )
                
            },
            
             // by Red / Orange / Yellow colorSet, //16
            {
                new Color( 177, 0, 38 ),
                new Color( 227, 26, 28 ),
                new Color( 252, 78, 42 ),
                new Color( 253, 141, 60 ),
                new Color( 254, 178, 76 ),
                new Color( 254, 217, 118 ),
                new Color( 255, 237, 160 ),
                new Color( 255, 255, 204 )
                
            },
            
             // by Gray Scale colorSet, //17
            {
                new Color( 37, 37, 37 ),
                new Color( 82, 82, 82 ),
                new Color( 115, 115, 115 ),
                new Color( 150, 150, 150 ),
                new Color( 189, 189, 189 ),
                new Color( 217, 217, 217 ),
                new Color( 240, 240, 240 ),
                new Color( 255, 255, 255 )
                
            },
            
             // by BlueGreen colorSet, //18
            {
                new Color( 1, 100, 80 ),
                new Color( 2, 129, 138 ),
                new Color( 54, 144, 192 ),
                new Color( 103, 169, 207 ),
                new Color( 166, 189, 219 ),
                new Color( 208, 209, 230 ),
                new Color( 236, 226, 240 ),
                new Color( 255, 247, 251 )
                
            }
    };
    
    /**
     * Declared after colorSetArr because static fields initialize in textual order; moved above
     * it, the helper would read colorSetArr before it is assigned. With the current table it is
     * 7×16 + 12×8 = 208.
     */
    public final static int TOTAL_NUMBER_OF_AVAILABLE_COLORS = getTotalNumberOfAvailableColors();
    
    /**
     * Adds up the lengths of all palettes, which is the last position getXthColor can map before
     * it falls back to random colors.
     */
    private static int getTotalNumberOfAvailableColors() {
        
        int total = 0;
        for ( Color[] element : colorSetArr ) 
            total += element.length;
        return total;
    }
}
