package garneRio.EduYunClient.view.indicator;

/**
 * Maps pager counts and positions to indicator ones when they differ. Without it they are used as
 * they are.
 */
public interface IndicatorConverter {
    /**
     * 将viewpage的个数转成指示器个数
     * @param count
     * @return
     */
    int getIndicatorCount(int count);

    /**
     * 将viewpage的索引转成指示器索引
     * @param index
     * @return
     */
    int getIndicatorIndex(int index);
}
