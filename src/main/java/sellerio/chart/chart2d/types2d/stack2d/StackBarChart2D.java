/*
 * Lays out a horizontal stacked bar chart: computeCoord turns the data into pixel rectangles for
 * each stacked segment, points for an optional secondary value column, and the category axis with
 * its grid. Values run along x through StepSize scales on the primary axis a_x and secondary axis
 * a_s, while categories run down y. With two data dimensions each category gets one bar; otherwise
 * each category gets a group of adjacent bars, one per series. Positive and negative values stack
 * outward from the zero line on separate cursors. Once mData, mData2 and a_y hold their
 * coordinates, it calls prepareLabel and then the superclass computeCoord.
 */
package sellerio.chart.chart2d.types2d.stack2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.common.util.internal.QbUtil;

/** 横向き 2 次元積上げ棒グラフ。
*/
public class StackBarChart2D extends StackChart2D 
{

  /** このクラスを生成する標準のコンストラクタ。
  @param component このコンポーネントのレイアウト変更を行う。
  @param colData データ列
  @param usedColumns 使用する列の指定
  */
  public StackBarChart2D( Component component, ColData[] colData, boolean[] usedColumns )
  {
    // The arguments go to StackChart2D together with a fixed constant; this class declares no
    // fields of its own.
    super( component, 5, colData, usedColumns );
  }
  /** 積上げ横棒グラフを生成します。
  @param from このグラフからユーザの選択を移転する。
  */
  public StackBarChart2D( Chart from )
  {
    super( 5, from);
  }

  /** グラフの座標を計算する。
  @param g グラフィクスコンテクスト
  @param xmin グラフ表示域の左上座標
  @param xmax グラフ表示域の右下座標
  @param ymin グラフ表示域の左上座標
  @param ymax グラフ表示域の右下座標
  */
  @Override
  public void computeCoord( CGraphics g, int xmin, int xmax, int ymin, int ymax )
  {
    if( notEnoughData() ) return; // データが無い

    FontMetrics fm = g.getFontMetrics( QbUtil.resizeViewerFont( a_x.font, mData.chart.isAdjustFont() ) );
    // Number of tick steps the plot width can hold, allowing two text heights per step; e.g. a
    // width of 400 with ascent plus descent of 10 gives 20.
    int fstep=(int)( (double)(xmax-xmin)/(2*(fm.getMaxAscent()+fm.getMaxDescent())) ); // 幅を取得

    StepSize xstep=null;
    StepSize xstep2=null;
    // The secondary-first layout is used only when a secondary value column exists.
    boolean doSwapAxis = isSwapAxis && ( subvalueCol >=0 );
    if( isJoinAxis() )
    {
      findMinMaxSum();  findMinMaxVal2();
      // Both scales take the union of the two ranges so the joined axes share one scale; e.g.
      // primary 0..50 and secondary -5..30 both become -5..50.
      if( maxvalue>maxvalue2 ) maxvalue2 = maxvalue; else maxvalue = maxvalue2;
      if( minvalue<minvalue2 ) minvalue2 = minvalue; else minvalue = minvalue2;
      // 0点をタグ配置する
      xstep = new StepSize(a_x, xmax, xmin,maxvalue,minvalue, fstep, getVdec()); // 方眼の表示
      // The zero line is moved to the pixel of 0 only when not zoomed or the zoom option is -1;
      // otherwise the zeroAxis StepSize already holds is kept.
      if( !checkZoomStatus() || getZoomOption() == -1 )
        xstep.zeroAxis = xstep.interpolatePixel(0.0);
      // Primary axis on the ymin edge and secondary on ymax; the swapped branch below reverses
      // these edges.
      a_x.setAxisGridX( xstep, ymin, ymin, ymax, colData[valueCol], axisThickness );
      xstep2 = new StepSize(a_s, xmax, xmin,maxvalue2,minvalue2, fstep, getSubVdec()); // 方眼の表示
      a_s.setAxisGridX( xstep2, ymax, ymin, ymax, colData[subvalueCol], axisThickness );
    }
    else if( doSwapAxis )
    {
      // 主に系列、従に値を配置するルール
      findMinMaxSum();
      xstep = new StepSize(a_x, xmax, xmin,maxvalue,minvalue, fstep, getVdec()); // 方眼の表示
      if( !checkZoomStatus() || getZoomOption() == -1 )
        xstep.zeroAxis = xstep.interpolatePixel(0.0);

      a_x.setAxisGridX( xstep, ymax, ymin, ymax, colData[valueCol], axisThickness );
      findMinMaxVal2();
      xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2, fstep, getSubVdec()); // 方眼の表示
      a_s.setAxisGridX( xstep2, ymin, ymin, ymax, colData[subvalueCol], axisThickness );
    }
    else
    {
      // 主に値、従に系列を配置するルール
      findMinMaxSum();
      xstep = new StepSize(a_x, xmax, xmin,maxvalue,minvalue, fstep, getVdec()); // 方眼の表示
      if( !checkZoomStatus() || getZoomOption() == -1 )
        xstep.zeroAxis = xstep.interpolatePixel(0.0);
      a_x.setAxisGridX( xstep, ymin, ymin, ymax, colData[valueCol], axisThickness );
      if( subvalueCol >=0 )
      {
        findMinMaxVal2();
        xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2, fstep, getSubVdec()); // 方眼の表示
        a_s.setAxisGridX( xstep2, ymax, ymin, ymax, colData[subvalueCol], axisThickness );
      }
    }

    int[] loc = new int[dataDim]; // 集計の一時変数を生成する
    int noCategory = mDataLen[dataDim-2]; // カテゴリの数を取得する
    Point3D[] coord = new Point3D[noCategory]; // カテゴリラベルは、棒グラフの中央に配置する

    // 系列が縦に並ぶ
    boolean zoomYDir = isYZoomed && (getZoomOption() == 1 || getZoomOption() == 2);
    // Upper limit on bar thickness, taken as a fraction of the plot width.
    double maxColWidth = (xmax-xmin)* getMaxBarWidthRatioToPlotArea();
    if( dataDim == 2 )
    {
      // 棒幅はこのように決める Y 方向サイズは
      // |← 棒幅・棒間空隙  or → → ←|

      double delta = (ymax-ymin) / (noCategory * (1+barwidthRatio)); // 棒の幅と間隙の合計を決める
      double delta2 = delta * barwidthRatio;
      // 最大 barWidthRatio, getMaxBarWidthRatioToPlotArea を超えないように制限する。
      if (delta > maxColWidth) 
      {
        // Thickness above the limit moves into the gap so the period stays the same; e.g. delta 50
        // with limit 30 gives bar 30 and gap 70, still 100 per category.
        delta2 += (delta - maxColWidth);
        delta = maxColWidth;
      }

      // Starting half a gap in leaves equal margins at the top and bottom, since each category
      // then advances by delta plus delta2.
      double lasty = ymin + delta2/2;
      for( int i=0; i<noCategory; ++i )
      {
        double nexty = lasty+delta;
        loc[0] = i; // 最遅軸のカテゴリを設定
        int lastx1,lastx2;
        // Separate cursors for the positive and negative stacks, so each one grows away from zero
        // independently of the other.
        lastx1 = lastx2 = xstep.zeroAxis; // 系列ごとの始点は０軸から

        double sum1=0;
        double sum2=0;
        int midY = (int)((lasty+nexty)/2); // 軸線のＹは中間点
        if (zoomYDir) {
              // -100 marks a point outside the zoomed plot area so it is not drawn.
              midY = calculateZoomedY(midY);
              // zoom状態で、データ点がプロットエリア外の場合は描画しない
              if (midY < chartyorigin || midY > chartyorigin + chartheight)
                  midY = -100;
        }
        for( int j=0; j<mDataLen[1]; ++j)
        {
          double value;
          loc[1] = j;
          // Zero counts as positive and yields an empty segment on the positive stack.
          if( (value = mData.getValue(loc) * flashRatio) >= 0 ) // 正の値
          {
            sum1 += value;

            // 絶対値スケール境界値処理
            if ( isDataLimitAtAxisScale() ) 
            {
              // Clamping the running sum keeps later segments from extending past the axis
              // maximum.
              if (sum1 > a_x.maxScale)
                sum1 = a_x.maxScale;
            }
            int currentx = xstep.interpolatePixel(sum1);

            // Each segment spans from the previous stack end to the new one; e.g. values 3, -2, 4
            // give 0→3 and 3→7 on the right and 0→-2 on the left.
            mData.setAreaCoord( currentx, lastx1, (int)lasty, (int)nexty, loc, zoomYDir ); // 積上げ値の座標の配置
            lastx1 = currentx; // 描画値を更新
          } 
          else // 負の値
          {
            sum2 += value;
            // 絶対値スケール境界値処理
            if (isDataLimitAtAxisScale()) 
            {
              if (sum2 < a_x.minScale)
                sum2 = a_x.minScale;
            }
            int currentx = xstep.interpolatePixel(sum2);
            mData.setAreaCoord( currentx, lastx2, (int)lasty, (int)nexty, loc, zoomYDir ); // 積上げ値の座標の配置
            lastx2 = currentx; // 描画値を更新
          }
          // xstep2 is non-null only when a secondary axis was built above.
          if( xstep2 != null ) // ２軸があるので、Ｚ方向に２番目の軸の座標を配置する
          {
            double value2;
            if (isDataLimitAtAxisScale())
              value2 = mData2.getValue(loc, a_s) * flashRatio;
            else
              value2 = mData2.getValue(loc) * flashRatio; // 最大値を越えてもそのまま表示
            mData2.setPointCoord( xstep2.interpolatePixel( value2 ), midY, loc );
          }
        }
        // The category label sits on the zero line at the bar's vertical centre.
        coord[i] = new Point3D( xstep.zeroAxis, midY, 0 );
        lasty=nexty+delta2;
      }
    }
    else
    {
      // 棒幅はこのように決める Y 方向サイズは
    // |←barWidth→|←barWidth→|← 棒間空隙→|
    // | 多段棒の場合
    int noSeries = mDataLen[0]; // 系列の数を取得する
    // Each category takes noSeries bars plus one gap of barwidthRatio bars; e.g. a height of 600,
    // 2 categories, 2 series and ratio 1 give 100.
    double barWidth = (ymax-ymin) / (noCategory * (barwidthRatio + noSeries)); // 棒の幅と間隙の合計を決める

    // 最大 barWidthRatio, getMaxBarWidthRatioToPlotArea を超えないように制限する。
    double delta2 = barWidth * barwidthRatio;
    double newBarWidthRatio = barwidthRatio;
    if (barWidth > maxColWidth) 
    {
      // The excess of every series bar moves into the gap; e.g. 100 limited to 60 gives a gap of
      // 100+40*2=180.
      delta2 += (barWidth - maxColWidth) * noSeries;
      barWidth = maxColWidth;
      // Recomputing the ratio keeps delta equal to the original period; in the example
      // 60*(3+2)=300, which is 600/2.
      newBarWidthRatio = delta2 / barWidth;
    }

    double lasty = ymin + delta2/2;
    double delta  =  barWidth*(newBarWidthRatio+ noSeries); // 1周期分の幅
    // Centre of the first category's bar group; later groups are offset by multiples of delta.
    double miny0 = lasty + barWidth*noSeries/2; // 棒の高さの半分の場所から、周期分だけ増える
    for( int i=0; i<noCategory; ++i )
    {
      loc[1] = i; // 最遅軸のカテゴリを設定
      for( int j=0; j<noSeries; ++j )
      {
        loc[0] = j;
        double nexty = lasty+barWidth;
        int lastx1,lastx2;
        lastx1 = lastx2 = xstep.zeroAxis; // 系列ごとの始点は０軸から
        double sum1=0,sum2=0;
        int midY = (int)((lasty+nexty)/2); // 軸線のＹは中間点
        if (zoomYDir) {
              midY = calculateZoomedY(midY);
              // zoom状態で、データ点がプロットエリア外の場合は描画しない
              if (midY < chartyorigin || midY > chartyorigin + chartheight)
                  midY = -100;
        }
        // Here loc[0] is the series, loc[1] the category and loc[2] the stacked item.
        for( int k=0; k<mDataLen[2]; ++k )
        {
          double value;
          loc[2] = k;
          if( (value= mData.getValue(loc) * flashRatio )>=0) // 正の値
          {
            sum1 += value;

            // 絶対値スケール境界値処理
            if (isDataLimitAtAxisScale())
            {
              if (sum1 > a_x.maxScale)
                sum1 = a_x.maxScale;
            }
            int currentx = xstep.interpolatePixel(sum1);
            mData.setAreaCoord( currentx, lastx1, (int)lasty, (int)nexty, loc, zoomYDir ); // 積上げ値の座標の配置
            lastx1 = currentx; // 描画値を更新
          }
          else // 負の値
          {
            sum2 += value;
            // 絶対値スケール境界値処理
            if (isDataLimitAtAxisScale()) 
            {
              if (sum2 < a_x.minScale)
                sum2 = a_x.minScale;
            }
            int currentx = xstep.interpolatePixel(sum2);
            mData.setAreaCoord( currentx, lastx2, (int)lasty, (int)nexty, loc, zoomYDir ); // 積上げ値の座標の配置
            lastx2 = currentx; // 描画値を更新
          }
          if( xstep2 != null ) // ２軸があるので、Ｚ方向に２番目の軸の座標を配置する
          {
            double value2;
            if (isDataLimitAtAxisScale())
              value2 = mData2.getValue(loc, a_s) * flashRatio;
            else
              value2 = mData2.getValue(loc) * flashRatio; // 最大値を越えてもそのまま表示
            mData2.setPointCoord( xstep2.interpolatePixel( value2 ), midY, loc );
          }
        }
        // Bars of one category touch; the gap is added only after the last series.
        lasty=nexty;
      }
      lasty+=delta2; // 系列の周期の数分を増やす
      // The label position comes from the period rather than from lasty, placing it at the centre
      // of group i.
      int coordY = (int)(delta*i+miny0);
      if (zoomYDir) {
            coordY = calculateZoomedY(coordY);
            // zoom状態で、データ点がプロットエリア外の場合は描画しない
            if (coordY < chartyorigin || coordY > chartyorigin + chartheight)
                  coordY = -100;
      }
      coord[i] = new Point3D( xstep.zeroAxis, coordY, 0 );
    }

    } // 多段棒の場合
    // ここでカテゴリ軸の配置
    int colfld = mDataMap[dataDim-2];
    // The category axis runs vertically along the zero line; the flag is true when the zero line
    // lies on the right edge.
    a_y.set( xstep.zeroAxis, ymin, xstep.zeroAxis, ymax, axisThickness, colData[colfld].getFieldName(), coord, (xstep.zeroAxis == xmax), colData[colfld] );
    // x 軸と中心を合せない指定も可能にする
    if ( isGridAlignedWithTicker() )
    {
      Point3D[] coord2 = new Point3D[noCategory];
      for (int i = 0; i < coord2.length; ++i)
        coord2[i] = new Point3D(xmin, coord[i].y, 0);
      // Grid lines pass through each category label.
      a_y.grid.set(coord2, xmin, xmax);
    }
    else
    {
      // Lines fall midway between neighbouring labels, so there is one fewer than there are
      // categories, and none for a single category.
      Point3D[] coord2 = new Point3D[noCategory - 1];
      for (int i = 0; i < coord2.length; ++i)
        coord2[i] = new Point3D(xmin, (coord[i].y + coord[i + 1].y) / 2, 0);
      a_y.grid.set(coord2, xmin, xmax);
    }


    syncColor();

    // A graphics context kept from an earlier call is not replaced.
    if( cgraphics == null ) cgraphics = g;
    prepareLabel();
    // The superclass runs after every coordinate above is in place.
    super.computeCoord( g, xmin, xmax, ymin, ymax );
  }
}
