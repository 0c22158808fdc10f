/* The mall pages' order: the product chosen is bought with the extra fields the page adds. */
var chosen = null;
function buy(extra) {
    if (!chosen) return App.say('请先选择商品');
    extra.product_id = chosen.product_id;
    App.post('order_add', extra, function (o) {
        App.call('setOrderNum', {orderNumber: o.order_number});
        App.open('/mall/orderdetail.html?uid=' + App.q.uid + '&order_number=' + o.order_number + '&type=0', '订单详情');
    });
}
function choose(p) { chosen = p; App.text('chosen', '已选：' + p.name + ' ' + App.yuan(p.price)); }
