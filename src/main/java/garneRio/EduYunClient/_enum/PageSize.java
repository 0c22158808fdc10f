/*
 * Defines a single public page-size constant fixed at twenty.
 */
package garneRio.EduYunClient._enum;

public class PageSize {
    private static final int PAGE_SIZE_20 = 20;
    public static final int GAOXIAO_PAGE_SIZE = PAGE_SIZE_20;

}
